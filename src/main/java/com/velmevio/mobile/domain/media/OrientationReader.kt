package com.velmevio.mobile.domain.media

/** Lê a orientação REAL do conteúdo de um item. */
interface OrientationReader {
    /**
     * Reads the content itself, unlike OrientationStore, which returns saved values.
     */
    suspend fun read(item: MediaItem): Orientation
}
