package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * The lazy `items` content for a folder group: one [DestinationFolderItem] per option, marked
 * selected when its path matches the typed destination.
 */
internal class FolderItemContent(
    private val items: List<FolderOption>,
    private val viewModel: DestinationViewModel,
    private val state: State<DestinationUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Reading state here recomposes each row when typed changes; the match is exact string
        // equality.
        val selected = state.value.typed == option.path
        // Keyed on both, so an index reused for another option gets a fresh action.
        val onPick = remember(viewModel, option) { PickFolderAction(viewModel, option) }
        DestinationFolderItem(option = option, isSelected = selected, onPick = onPick)
    }
}

/** One destination list row: [option] is selected when its path is the typed destination. */
@Composable
internal fun FolderOptionItem(option: FolderOption, viewModel: DestinationViewModel, state: DestinationUiState) {
    val onPick = remember(viewModel, option) { PickFolderAction(viewModel, option) }
    DestinationFolderItem(option = option, isSelected = state.typed == option.path, onPick = onPick)
}
