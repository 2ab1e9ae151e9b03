package com.velmevio.mobile.domain.media

import kotlinx.coroutines.flow.Flow

/**
 * Listings are fetched on demand; changes() only signals that a refetch is due.
 */
interface MediaRepository {
    /** Emite quando a lista de mídias muda. */
    fun changes(): Flow<Unit>

    suspend fun folders(): List<MediaFolder>
    suspend fun items(folder: FolderRef, recursive: Boolean): List<MediaItem>

    /**
     * Estado ATUAL de itens conhecidos, pela referência.
     * Itens que não existem mais mapeiam para null.
     */
    suspend fun snapshot(refs: Collection<MediaRef>): Map<MediaRef, MediaItem?>
}
