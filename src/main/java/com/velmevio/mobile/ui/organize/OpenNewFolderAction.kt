package com.velmevio.mobile.ui.organize

/**
 * `Create new folder` action: opens the sheet through [DestinationViewModel.openNewFolder].
 */
internal class OpenNewFolderAction(private val viewModel: DestinationViewModel) : () -> Unit {
    /**
     * Each tap goes straight to openNewFolder; this class holds no sheet state.
     */
    override fun invoke() = viewModel.openNewFolder()
}
