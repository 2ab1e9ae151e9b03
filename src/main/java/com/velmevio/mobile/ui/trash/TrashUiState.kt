package com.velmevio.mobile.ui.trash

import com.velmevio.mobile.domain.media.TrashedMedia
import com.velmevio.mobile.ui.gallery.MediaAccess

/**
 * State of the trash screen.
 */
data class TrashUiState(
    val access: MediaAccess = MediaAccess.GRANTED,
    val isLoading: Boolean = true,
    val items: List<TrashedMedia> = emptyList(),
    /** True when loading the trash listing failed. */
    val loadFailed: Boolean = false,
    /** Items awaiting confirmation before they are deleted permanently, or null while no
     *  confirmation is showing. */
    val confirming: List<TrashedMedia>? = null,
    /** A deletion is in flight. */
    val isDeleting: Boolean = false,
    /** What the last empty action concluded, or null when there is nothing to show. */
    val notice: TrashNotice? = null,
) {
    /**
     * Zero for an empty listing; recomputed on each read.
     */
    val totalBytes: Long get() = items.sumOf { it.sizeBytes }
    /**
     * Emptying stays off while a load or deletion runs, after a failed load, or when nothing is
     * listed.
     */
    val canEmpty: Boolean get() = !isLoading && !isDeleting && !loadFailed && items.isNotEmpty()
}
