package com.velmevio.mobile.domain.media

/** Porta de "lixar" mídias pela referência. */
interface MediaTrasher {
    /**
     * Works on references alone, so no item snapshot is needed to trash.
     */
    suspend fun trash(refs: Collection<MediaRef>): TrashOutcome
}
