package com.velmevio.mobile.data.media

/**
 * Technical metadata read from a single video by [VideoMetadataExtractor].
 *
 * Every field is nullable and defaults to null when the value is unknown.
 */
data class VideoTechnicalMetadata(
    val frameRate: Float? = null,
    val codec: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val rotation: Int? = null,
    val durationMs: Long? = null,
)
