/*
 * Identifies a media item by volume, kind and id; equality compares all three.
 */
package com.velmevio.mobile.domain.media

data class MediaRef(
    val volume: String,
    val kind: MediaKind,
    val id: Long,
)
