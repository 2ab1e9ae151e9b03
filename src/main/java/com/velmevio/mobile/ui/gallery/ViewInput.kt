package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.GroupingMode
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaLocation
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.SelectionState
import com.velmevio.mobile.domain.media.SortOrder
import com.velmevio.mobile.domain.media.StoredOrientation

/** Everything one gallery computation reads, snapshotted before it leaves the main thread. */
data class ViewInput(
    val items: List<MediaItem>,
    val itemsVersion: Int,
    val resolved: Map<MediaRef, StoredOrientation>,
    val groupingMode: GroupingMode,
    val collapsed: Set<String>,
    val locations: Map<MediaRef, MediaLocation>,
    val organized: Set<MediaRef>,
    val outOfScope: Map<MediaRef, MediaItem>,
    val includeSubfolders: Boolean,
    val filter: GalleryFilterState,
    val order: SortOrder,
    val selection: SelectionState,
    val viewingRef: MediaRef?,
    val correctionOpen: Boolean,
    val notice: GalleryNotice?,
    val loading: Boolean,
    val loadFailed: Boolean,
    val nowMs: Long,
)

/** A computed state and the refs it shows, in order. */
data class ViewResult(
    val state: GalleryUiState,
    val visibleRefs: List<MediaRef>,
)
