/*
 * Adapts GalleryViewModel.dismissCorrection into a no-argument callback object for UI code.
 */
package com.velmevio.mobile.ui.gallery

internal class DismissCorrectionAction(
    private val viewModel: GalleryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissCorrection()
    }
}
