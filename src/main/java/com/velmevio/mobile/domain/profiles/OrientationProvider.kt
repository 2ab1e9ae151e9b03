package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation

/**
 * Lê a orientação das mídias pedidas em [items]; [onProgress] recebe
 * (concluídas, total). Devolve a orientação lida por mídia.
 */
interface OrientationProvider {
    /**
     * Suspends while reading; onProgress gets done and total counts, e.g. (3, 10) after three of
     * ten items.
     */
    suspend fun ensureRead(items: List<MediaItem>, onProgress: (done: Int, total: Int) -> Unit):
        Map<MediaRef, Orientation?>
}
