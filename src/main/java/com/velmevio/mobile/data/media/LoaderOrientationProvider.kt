package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.profiles.OrientationProvider

/**
 * Wires [OrientationLoader] into the profiles feature.
 *
 * [ensureRead] reads any item without a stored reading and returns a merged
 * `ref -> Orientation?` map.
 */
class LoaderOrientationProvider(
    private val loader: OrientationLoader,
    private val store: OrientationReadingStore,
) : OrientationProvider {

    override suspend fun ensureRead(
        items: List<MediaItem>,
        onProgress: (done: Int, total: Int) -> Unit,
    ): Map<MediaRef, Orientation?> {
        // Dedupe by ref and report progress against the *distinct* total.
        val distinct = items.distinctBy { it.ref }
        val total = distinct.size
        val cached = store.cachedBatch(distinct)

        val result = HashMap<MediaRef, Orientation?>(total)
        for ((ref, read) in cached) result[ref] = read.orientation
        val missing = distinct.filterNot { it.ref in cached }
        // A null placeholder keeps every distinct ref in the result, even one whose read fails.
        for (item in missing) result[item.ref] = null

        onProgress(cached.size, total)
        // Everything is already stored, so the loader is never started.
        if (missing.isEmpty()) return result

        loader.loadBatches(missing).collect { batch ->
            for ((item, reading) in batch.saved) {
                result[item.ref] = reading.orientation
            }
            // Cached items count as done up front, so the loader's done count, which covers only
            // the missing items, is offset by cached.size.
            onProgress(cached.size + batch.progress.done, total)
        }
        return result
    }
}
