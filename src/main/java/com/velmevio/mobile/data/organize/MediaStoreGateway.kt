package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef

/** Acesso ao MediaStore. */
interface MediaStoreGateway {

    /** Itens do caminho relativo informado. */
    suspend fun folderEntries(volume: String, relativePath: String): List<FolderEntry>

    /**
     * Busca por nome de exibição na pasta informada.
     */
    suspend fun namedEntries(
        volume: String,
        relativePath: String,
        displayNames: Set<String>,
    ): List<FolderEntry>

    /**
     * Atualiza pasta e nome de um item.
     */
    suspend fun updateLocation(ref: MediaRef, relativePath: String, displayName: String): Int

    /**
     * Resolve a referência para o item atual, ou null se o item não existe mais.
     */
    suspend fun findItem(ref: MediaRef): MediaItem?
}
