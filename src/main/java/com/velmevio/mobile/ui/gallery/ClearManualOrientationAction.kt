/*
 * Adapts GalleryViewModel.clearManualOrientation into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class ClearManualOrientationAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearManualOrientation()
    }
}
