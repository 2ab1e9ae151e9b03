/*
 * Serves stored orientations straight from the store and streams new ones by collecting the
 * loader's batches, re-emitting each saved item tagged with the READ source.
 */
package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.OrientationSource
import com.velmevio.mobile.domain.media.StoredOrientation
import com.velmevio.mobile.ui.gallery.OrientationLoading
import com.velmevio.mobile.ui.gallery.OrientationRead
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Adapts [OrientationLoader] to the [OrientationLoading] contract. Each [OrientationRead] is
 * emitted as soon as its batch has been saved.
 */
class LoaderOrientationLoading(
    private val loader: OrientationLoader,
    private val store: OrientationReadingStore,
) : OrientationLoading {

    /**
     * Makes no loader call; the result is exactly what the store's cached lookup returns.
     */
    override suspend fun known(items: Collection<MediaItem>): Map<MediaRef, StoredOrientation> =
        store.cachedBatch(items)

    /**
     * Cold flow: nothing loads until collected, and priority goes to the loader unchanged.
     */
    override fun readMissing(
        items: List<MediaItem>,
        priority: Collection<MediaRef>,
    ): Flow<OrientationRead> = flow {
        loader.loadBatches(items, priority).collect { batch ->
            for ((item, reading) in batch.saved) {
                // A batch's failed refs are never emitted, so collectors see only successful
                // reads.
                emit(OrientationRead(item.ref, StoredOrientation(reading.orientation, OrientationSource.READ)))
            }
        }
    }
}
