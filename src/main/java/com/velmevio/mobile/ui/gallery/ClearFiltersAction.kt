/*
 * Adapts GalleryViewModel.clearFilters into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class ClearFiltersAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearFilters()
    }
}
