/*
 * Adapts GalleryViewModel.selectAllVisible into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class SelectAllVisibleAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectAllVisible()
    }
}
