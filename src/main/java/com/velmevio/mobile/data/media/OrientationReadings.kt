package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.OrientationResolver

/**
 * Pure factories turning raw reader output into an [OrientationReading] — the
 * resolved orientation is always derived through [OrientationResolver].
 */
object OrientationReadings {

    /** A photo: its dimensions plus the rotation implied by its EXIF orientation tag. */
    fun fromPhoto(width: Int?, height: Int?, exifTag: Int?): OrientationReading =
        of(width, height, exifTag?.let { OrientationResolver.fromExifOrientation(it)?.rotationDegrees })

    /** A video: its dimensions plus the container's rotation metadata. */
    fun fromVideo(width: Int?, height: Int?, rotation: Int?): OrientationReading =
        of(width, height, rotation)

    /**
     * All readings are built here, so the stored orientation always comes from the same width,
     * height and rotation kept beside it. For photos, a missing or unmapped EXIF tag gives a null
     * rotation.
     */
    private fun of(width: Int?, height: Int?, rotation: Int?): OrientationReading =
        OrientationReading(
            width = width,
            height = height,
            rotation = rotation,
            orientation = OrientationResolver.resolve(width, height, rotation),
        )
}
