/*
 * Adds batch operations to an orientation store: it looks up stored orientations for many items at
 * once, keyed by media ref, and saves pairs of items and readings together.
 */
package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.OrientationStore
import com.velmevio.mobile.domain.media.StoredOrientation
import kotlin.Pair

/**
 * Cache-backed access to orientation readings, with batched reads and writes.
 */
interface OrientationReadingStore : OrientationStore {
    suspend fun cachedBatch(items: Collection<MediaItem>): Map<MediaRef, StoredOrientation>
    suspend fun saveReadings(readings: List<Pair<MediaItem, OrientationReading>>)
}
