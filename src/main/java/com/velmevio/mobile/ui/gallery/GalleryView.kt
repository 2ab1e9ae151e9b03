package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaFilter
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.SelectionState
import com.velmevio.mobile.domain.media.SortOrder
import com.velmevio.mobile.domain.media.applyFilter

import java.util.HashMap

/**
 * 可见视图：当前可见项、候选 / 已读 / 隐藏选中计数与选中字节数。
 *
 * The one view-state shared by every gallery surface (assembled state,
 * candidate strip, filter sheet, selection review) so they agree by
 * construction on what is visible/selected/selected-but-hidden.
 *
 * [hiddenSelectedCount] = selected items filtered out of view but still carried
 * in the selection — informational, never an error nor cleared by a filter change.
 * [readCount] excludes unreadable-orientation items.
 */
data class GalleryView(
    val visible: List<MediaItem>,
    val candidateCount: Int,
    val readCount: Int,
    val hiddenSelectedCount: Int,
    val selectedBytes: Long,
)

/**
 * Build the [GalleryView] for the given filter/sort/selection. [orderedItems] is
 * the underlying ordered source (as returned by `orderedItems()`); [organized] is
 * the current imported-refs set for the Organized condition.
 *
 * Selected bytes are summed over the full selection — hidden-by-filter items
 * still count toward the total. Selected items that are no longer in
 * [orderedItems] are taken from [outOfScope].
 */
fun buildGalleryView(
    orderedItems: List<MediaItem>,
    filter: MediaFilter,
    order: SortOrder,
    organized: Set<MediaRef>,
    selection: SelectionState,
    outOfScope: Map<MediaRef, MediaItem> = emptyMap(),
): GalleryView {
    val filtered = applyFilter(orderedItems, filter, order, organized)
    /**
     * A selected item whose ref is outside this filtered result is counted as hidden.
     */
    val visibleRefs = filtered.items.map { it.ref }

    val lookup = HashMap<MediaRef, MediaItem>()
    /**
     * With nothing selected the lookup stays empty and both passes are skipped.
     */
    if (selection.count > 0) {
        // Map the selected items found in the ordered source, then add the
        // out-of-scope items for refs that source no longer contains.
        orderedItems.forEach { if (it.ref in selection.selected) lookup[it.ref] = it }
        // An item found in the ordered source takes precedence, so an out-of-scope entry only
        // fills refs the source lacks.
        outOfScope.forEach { (ref, item) -> if (ref !in lookup) lookup[ref] = item }
    }

    return GalleryView(
        visible = filtered.items,
        candidateCount = filtered.candidateCount,
        readCount = filtered.candidateCount - filtered.unreadOrientationCount,
        hiddenSelectedCount = selection.hiddenCount(visibleRefs),
        selectedBytes = selection.totalBytes(lookup),
    )
}
