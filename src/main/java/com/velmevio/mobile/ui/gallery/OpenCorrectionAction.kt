/*
 * Adapts GalleryViewModel.openCorrection into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class OpenCorrectionAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openCorrection()
    }
}
