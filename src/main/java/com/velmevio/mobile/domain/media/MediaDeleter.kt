package com.velmevio.mobile.domain.media

/** Porta de exclusão de mídias da galeria. */
interface MediaDeleter {
    /** Remove as mídias de [refs] da galeria. */
    suspend fun delete(refs: Collection<MediaRef>): DeleteOutcome
}
