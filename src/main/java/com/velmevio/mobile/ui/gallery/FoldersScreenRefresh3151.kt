/*
 * Each invocation forwards to refresh on the given FoldersViewModel; being private, it is visible
 * only inside this file.
 */
package com.velmevio.mobile.ui.gallery

private class FoldersScreenRefresh3151(
    private val receiver: FoldersViewModel,
) : Function0<Unit> {
    override fun invoke() = receiver.refresh()
}
