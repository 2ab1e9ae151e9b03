/*
 * Holds the gallery screen's immutable state: load flags and counts, filter, sort, selection,
 * viewer, correction panel and grouping. From these it derives a screen phase and a few shortcut
 * flags, and each getter recomputes them on every read.
 */
package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.GroupingMode
import com.velmevio.mobile.domain.media.MediaGroup
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.SortField
import com.velmevio.mobile.domain.media.SortOrder

/**
 * 图库屏状态：加载 / 选择 / 过滤 / 排序 / 分组，以及视频查看与时间校正的入口态。
 */
data class GalleryUiState(
    val folder: FolderRef,
    val loading: Boolean = true,
    val loadFailed: Boolean = false,
    /** 候选总数。 */
    val totalCount: Int = 0,
    val includeSubfolders: Boolean = false,
    val filter: GalleryFilterState = GalleryFilterState(),
    val order: SortOrder = SortOrder(),
    val availableExtensions: List<String> = emptyList(),
    val undatedCount: Int = 0,
    /** 当前可见项。 */
    val visible: List<MediaItem> = emptyList(),
    val candidateCount: Int = 0,
    val readCount: Int = 0,
    val selected: Set<MediaRef> = emptySet(),
    /** 选中项中当前不可见的数量。 */
    val hiddenSelectedCount: Int = 0,
    val selectedBytes: Long = 0L,
    /** 非空时为正在查看的项。 */
    val viewing: MediaItem? = null,
    /** 是否展开时间校正面板。 */
    val correctionOpen: Boolean = false,
    val notice: GalleryNotice? = null,
    /** 是否允许移动。 */
    val moveAvailable: Boolean = false,
    val groupingMode: GroupingMode = GroupingMode.NONE,
    /** 分组结果。 */
    val groups: List<MediaGroup> = emptyList(),
    /** 当前折叠组的键集合。 */
    val collapsed: Set<String> = emptySet(),
    val hiddenByGroupCount: Int = 0,
    val selectedInCollapsedCount: Int = 0,
) {
    /**
     * Checks run in order, so a failure wins: loadFailed true with loading true gives ERROR.
     */
    val phase: GalleryPhase
        get() = when {
            loadFailed -> GalleryPhase.ERROR
            // This is LOADING only while nothing has arrived. With loading true and totalCount 5,
            // the phase is already READY.
            loading && totalCount == 0 -> GalleryPhase.LOADING
            // 加载完成且候选为空 → EMPTY；totalCount>0 时即使过滤后无可见项也为 READY。
            totalCount == 0 -> GalleryPhase.EMPTY
            else -> GalleryPhase.READY
        }

    /**
     * Selection mode holds exactly while at least one ref is selected.
     */
    val selectionMode: Boolean get() = selected.isNotEmpty()

    /**
     * An empty orientation set counts as no orientation filter.
     */
    val orientationFilterActive: Boolean get() = filter.orientations.isNotEmpty()

    /**
     * Read straight from order, so it follows every copy with a new SortOrder.
     */
    val sortField: SortField get() = order.field
}
