package com.velmevio.mobile.data.db

import com.velmevio.mobile.data.media.ORIENTATION_READER_VERSION
import com.velmevio.mobile.data.media.OrientationReading
import com.velmevio.mobile.data.media.OrientationReadingStore
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.OrientationSource
import com.velmevio.mobile.domain.media.StoredOrientation

/**
 * [OrientationReadingStore] over Room. The validity rule lives HERE, once: a cache
 * row is a hit only when its stamp matches the item's (dateModified, size) AND its
 * readerVersion matches the current reader — otherwise it is a MISS and the caller
 * re-reads (and [save] overwrites). A manual override wins unconditionally in
 * [cached] and its source is MANUAL.
 *
 * [readerVersion] is the version THIS build's reader produces; bumping it invalidates
 * every existing row at read time. [clock] supplies the timestamps written.
 */
internal class RoomOrientationStore(
    private val dao: OrientationDao,
    private val readerVersion: Int = ORIENTATION_READER_VERSION,
    private val clock: () -> Long = { System.currentTimeMillis() },
) : OrientationReadingStore {

    override suspend fun cached(item: MediaItem): StoredOrientation? {
        val ref = item.ref
        // The override is returned without checking any stamp, so it outlives file edits and
        // reader-version bumps.
        dao.findOverride(ref.volume, ref.kind, ref.id)?.let {
            return StoredOrientation(it.orientation, OrientationSource.MANUAL)
        }
        val row = dao.findCache(ref.volume, ref.kind, ref.id) ?: return null
        return if (row.fitsStamp(item)) {
            StoredOrientation(row.orientation, OrientationSource.READ)
        } else {
            null // stale stamp or older reader version → MISS, re-read
        }
    }

    override suspend fun cachedBatch(
        items: Collection<MediaItem>,
    ): Map<MediaRef, StoredOrientation> {
        val result = HashMap<MediaRef, StoredOrientation>(items.size)
        // Group by (volume, kind) and query each group in chunks of ids.
        items.groupBy { it.ref.volume to it.ref.kind }.forEach { (group, groupItems) ->
            val (volume, kind) = group
            // Each chunk costs two queries (overrides and caches), so 1,000 items sharing one
            // volume and kind take 400, 400 and 200 ids, six queries in all.
            groupItems.chunked(QUERY_CHUNK).forEach { chunk ->
                val ids = chunk.map { it.ref.id }
                val overrides = dao.findOverrides(volume, kind, ids).associateBy { it.mediaId }
                val caches = dao.findCaches(volume, kind, ids).associateBy { it.mediaId }
                chunk.forEach { item ->
                    val override = overrides[item.ref.id]
                    when {
                        override != null -> result[item.ref] =
                            StoredOrientation(override.orientation, OrientationSource.MANUAL)

                        // An override takes precedence even over a fresh cache row; items with
                        // neither an override nor a fitting row are left out of the map, which
                        // callers read as a miss.
                        caches[item.ref.id]?.fitsStamp(item) == true -> result[item.ref] =
                            StoredOrientation(
                                caches[item.ref.id]!!.orientation,
                                OrientationSource.READ,
                            )
                    }
                }
            }
        }
        return result
    }

    override suspend fun save(item: MediaItem, orientation: Orientation) {
        // A plain save records only the orientation; width, height and rotation are stored as
        // null.
        saveReadings(listOf(item to OrientationReading(null, null, null, orientation)))
    }

    override suspend fun saveReadings(readings: List<Pair<MediaItem, OrientationReading>>) {
        // An empty list makes no DAO call.
        if (readings.isEmpty()) return
        // Every row in one batch gets the same readAt value.
        val now = clock()
        dao.upsertCache(
            readings.map { (item, reading) ->
                OrientationCacheEntity(
                    volume = item.ref.volume,
                    kind = item.ref.kind,
                    mediaId = item.ref.id,
                    dateModifiedMs = item.dateModifiedMs,
                    sizeBytes = item.sizeBytes,
                    width = reading.width,
                    height = reading.height,
                    rotation = reading.rotation,
                    orientation = reading.orientation,
                    readerVersion = readerVersion,
                    readAt = now,
                )
            },
        )
    }

    // The cache row is left untouched, so clearing the override later exposes it again.
    override suspend fun setOverride(ref: MediaRef, orientation: Orientation) {
        dao.upsertOverride(
            OrientationOverrideEntity(
                volume = ref.volume,
                kind = ref.kind,
                mediaId = ref.id,
                orientation = orientation,
                updatedAt = clock(),
            ),
        )
    }

    // After this, [cached] falls back to the cache row and its stamp check.
    override suspend fun clearOverride(ref: MediaRef) {
        dao.deleteOverride(ref.volume, ref.kind, ref.id)
    }

    /** The ONE validity rule — identical for single and batch reads. */
    private fun OrientationCacheEntity.fitsStamp(item: MediaItem): Boolean =
        dateModifiedMs == item.dateModifiedMs &&
            sizeBytes == item.sizeBytes &&
            readerVersion == this@RoomOrientationStore.readerVersion

    companion object {
        /** Maximum number of ids passed to a single query. */
        const val QUERY_CHUNK = 400
    }
}
