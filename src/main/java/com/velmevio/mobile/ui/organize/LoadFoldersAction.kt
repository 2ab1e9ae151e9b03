package com.velmevio.mobile.ui.organize

/**
 * `Retry` action: re-enumerates the folders through [DestinationViewModel.loadFolders].
 */
internal class LoadFoldersAction(private val viewModel: DestinationViewModel) : () -> Unit {
    /**
     * Each call goes straight to loadFolders, with no checks added here.
     */
    override fun invoke() = viewModel.loadFolders()
}
