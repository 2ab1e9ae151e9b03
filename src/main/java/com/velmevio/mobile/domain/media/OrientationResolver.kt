package com.velmevio.mobile.domain.media

/**
 * Porta de decisão pública. Sem Android nem I/O.
 */
object OrientationResolver {
    /**
     * Decide a orientação a partir do tamanho codificado e da matriz
     * de rotação. `UNKNOWN` para qualquer entrada ausente, não
     * positiva ou com ângulo fora de 0/90/180/270.
     */
    fun resolve(width: Int?, height: Int?, rotationDegrees: Int?): Orientation {
        if (width == null || height == null || rotationDegrees == null) {
            return Orientation.UNKNOWN
        }
        if (width <= 0 || height <= 0) {
            return Orientation.UNKNOWN
        }
        // floorMod keeps the angle in 0..359, so -90 becomes 270 and 450 becomes 90.
        val rotation = Math.floorMod(rotationDegrees, 360)
        if (rotation % 90 != 0) {
            return Orientation.UNKNOWN
        }
        // A quarter turn swaps the axes: 1920x1080 at 90 degrees displays as 1080x1920, so
        // PORTRAIT.
        val rotated = rotation == 90 || rotation == 270
        val displayWidth = if (rotated) height else width
        val displayHeight = if (rotated) width else height
        return when {
            displayWidth == displayHeight -> Orientation.SQUARE
            displayHeight > displayWidth -> Orientation.PORTRAIT
            else -> Orientation.LANDSCAPE
        }
    }

    /** [tag] fora de 1..8 resulta em `null`. */
    fun fromExifOrientation(tag: Int): ExifTransform? {
        // Follows the EXIF Orientation tag; 2, 4, 5 and 7 are the mirrored cases.
        return when (tag) {
            1 -> ExifTransform(0, false)
            2 -> ExifTransform(0, true)
            3 -> ExifTransform(180, false)
            4 -> ExifTransform(180, true)
            5 -> ExifTransform(270, true)
            6 -> ExifTransform(90, false)
            7 -> ExifTransform(90, true)
            8 -> ExifTransform(270, false)
            else -> null
        }
    }
}
