/*
 * Adapts GalleryViewModel.refresh into a no-argument callback, making the same call as
 * RefreshGalleryScreenAction.
 */
package com.velmevio.mobile.ui.gallery

internal class RefreshGalleryBodyAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
