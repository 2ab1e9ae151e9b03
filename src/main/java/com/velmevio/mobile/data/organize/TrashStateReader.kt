package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * Leitura do estado-lixeira dos itens do MediaStore.
 */
fun interface TrashStateReader {
    /**
     * MediaStoreTrasher treats a ref absent from the returned map as not confirmed.
     */
    suspend fun read(refs: Collection<MediaRef>): Map<MediaRef, TrashState>
}
