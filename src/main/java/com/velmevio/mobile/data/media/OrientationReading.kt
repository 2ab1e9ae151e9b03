package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.Orientation

/**
 * Versão do reader de orientação.
 */
const val ORIENTATION_READER_VERSION = 1

/**
 * Resultado bruto de uma leitura de metadados: dimensões, rotação e a classificação
 * de orientação.
 */
data class OrientationReading(
    val width: Int?,
    val height: Int?,
    val rotation: Int?,
    val orientation: Orientation,
) {
    /**
     * As a data class, any reading with all nulls and UNKNOWN equals this shared instance.
     */
    companion object {
        /** Leitura sem dados: dimensões e rotação nulas, orientação UNKNOWN. */
        val UNKNOWN_READING = OrientationReading(null, null, null, Orientation.UNKNOWN)
    }
}
