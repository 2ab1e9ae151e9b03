/*
 * Adapts GalleryViewModel.refresh into a no-argument callback, making the same call as
 * RefreshGalleryBodyAction.
 */
package com.velmevio.mobile.ui.gallery

internal class RefreshGalleryScreenAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
