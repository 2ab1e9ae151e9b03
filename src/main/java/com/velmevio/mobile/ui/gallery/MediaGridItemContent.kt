/*
 * Renders one staggered-grid cell. It reads the item at index, derives the cell's selected and
 * highlighted flags from the UI state, and passes MediaThumbnail remembered tap, long-press and
 * open callbacks that report back to the view model.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.ui.common.MediaThumbnail

/**
 * Draws one gallery grid cell.
 */
@Composable
fun LazyStaggeredGridItemScope.MediaGridItemContent(
    index: Int,
    items: List<MediaItem>,
    state: GalleryUiState,
    activeHighlightKey: String?,
    viewModel: GalleryViewModel,
) {
    val item = items[index]
    val selected = state.selected.contains(item.ref)
    val selectionMode = state.selectionMode
    // The match is by stable key, so only the cell whose key equals activeHighlightKey is marked.
    val isActive = item.ref.stableKey() == activeHighlightKey
    // These are keyed on viewModel and item, so each callback object stays the same across
    // recompositions until one of them changes.
    val onTap = remember(viewModel, item) { MediaItemTapAction(viewModel, item) }
    val onLongPress = remember(viewModel, item) { MediaItemLongPressAction(viewModel, item) }
    val onOpen = remember(viewModel, item) { MediaItemOpenAction(viewModel, item) }
    MediaThumbnail(
        item,
        selected,
        onTap,
        onLongPress,
        selectionMode = selectionMode,
        onOpenViewer = onOpen,
        isHighlighted = isActive,
    )
}
