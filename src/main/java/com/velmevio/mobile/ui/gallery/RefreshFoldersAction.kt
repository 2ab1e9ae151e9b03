/*
 * An internal no-argument action; every invocation calls refresh on the view model it holds.
 */
package com.velmevio.mobile.ui.gallery

internal class RefreshFoldersAction(
    private val receiver: FoldersViewModel,
) : Function0<Unit> {
    override fun invoke() = receiver.refresh()
}
