package com.velmevio.mobile.data.location

import com.velmevio.mobile.domain.location.GeoReading
import com.velmevio.mobile.domain.media.MediaItem

/**
 * Porta da leitura do GPS por item.
 *
 * A ausência de GPS NÃO é exceção: é um estado de [GeoReading].
 */
interface GeoMetadataReader {
    /** Lê a leitura de geo do [item] (foto ou vídeo). Nunca lança por ausência de GPS. */
    suspend fun read(item: MediaItem): GeoReading
}
