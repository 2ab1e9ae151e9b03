package com.velmevio.mobile.domain.media

/**
 * A media item that is in the trash.
 *
 * @param expiresAtMs epoch millis at which this item expires.
 */
data class TrashedMedia(
    val ref: MediaRef,
    val displayName: String,
    val sizeBytes: Long,
    val expiresAtMs: Long,
)
