/*
 * A no-argument function that calls refresh on its view model whenever invoked; private, so usable
 * only within this file.
 */
package com.velmevio.mobile.ui.gallery

private class FoldersScreenRefresh3141(
    private val receiver: FoldersViewModel,
) : Function0<Unit> {
    override fun invoke() = receiver.refresh()
}
