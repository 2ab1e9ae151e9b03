/*
 * Adapts GalleryViewModel.invertVisible into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class InvertVisibleAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.invertVisible()
    }
}
