package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaItem

/**
 * 檔案移動引擎：以 [MediaItem] 快照為來源，移至 [Destination] 下的 targetName。
 */
interface FileMover {
    /**
     * Suspend function, so it must be called from a coroutine.
     */
    suspend fun move(snapshot: MediaItem, target: Destination, targetName: String): MoveOutcome
}
