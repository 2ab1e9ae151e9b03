package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaItem

/**
 * Leitura do estado atual de uma referência: encontrada na consulta
 * ([Found], com o item possivelmente nulo) ou não verificável ([Unverifiable]).
 */
sealed interface SnapshotRead {
    /**
     * A null item means the ref was in the query result but mapped to null.
     */
    class Found(val item: MediaItem?) : SnapshotRead
    data object Unverifiable : SnapshotRead
}
