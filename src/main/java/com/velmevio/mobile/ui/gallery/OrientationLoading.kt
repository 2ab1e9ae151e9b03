package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.StoredOrientation
import kotlinx.coroutines.flow.Flow

/**
 * The orientation behind the grid: the rows already known and the reads of the remainder.
 */
interface OrientationLoading {
    /** Already-read orientation rows for the given items. */
    suspend fun known(items: Collection<MediaItem>): Map<MediaRef, StoredOrientation>

    /** Stream orientation reads of [items] as each item is read, [priority] refs first. */
    fun readMissing(items: List<MediaItem>, priority: Collection<MediaRef> = emptyList()): Flow<OrientationRead>
}
