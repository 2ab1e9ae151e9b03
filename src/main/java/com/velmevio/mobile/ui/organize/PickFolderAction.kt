package com.velmevio.mobile.ui.organize

/**
 * Per-row `onPick` action: selects [option] through [DestinationViewModel.pickFolder].
 * `remember`ed in [FolderItemContent] per view model and option.
 */
internal class PickFolderAction(
    private val viewModel: DestinationViewModel,
    private val option: FolderOption,
) : () -> Unit {
    /**
     * The option is fixed at construction, so another option needs a new instance.
     */
    override fun invoke() = viewModel.pickFolder(option)
}
