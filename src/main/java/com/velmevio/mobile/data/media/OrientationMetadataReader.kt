package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaItem

/**
 * Porta para o leitor de metadados de orientação.
 */
interface OrientationMetadataReader {
    /**
     * Lê dimensões e rotação do [item], devolvendo a classificação ao lado
     * dos dados brutos.
     */
    suspend fun readDetailed(item: MediaItem): OrientationReading
}
