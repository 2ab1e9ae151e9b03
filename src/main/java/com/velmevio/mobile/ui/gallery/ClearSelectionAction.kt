/*
 * Adapts GalleryViewModel.clearSelection into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class ClearSelectionAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearSelection()
    }
}
