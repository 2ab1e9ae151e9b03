package com.velmevio.mobile.domain.media

/**
 * Transformação EXIF de uma imagem: rotação em graus e espelhamento.
 */
data class ExifTransform(val rotationDegrees: Int, val mirrored: Boolean)
