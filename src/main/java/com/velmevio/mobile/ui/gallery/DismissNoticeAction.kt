/*
 * Adapts GalleryViewModel.dismissNotice into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class DismissNoticeAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissNotice()
    }
}
