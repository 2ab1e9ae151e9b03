/*
 * Maps a media reference to the media-provider URI string that openVideoInSystemPlayer parses for
 * its view intent.
 */
package com.velmevio.mobile.ui.common

import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef

/**
 * Builds the `content://media/...` URI string for either MediaStore collection. Images and
 * videos live in different collections (`images` vs `video`) inside the same media provider,
 * so the collection path must match the [MediaRef.kind].
 */
object MediaUri {
    fun of(ref: MediaRef): String {
        val collection = when (ref.kind) {
            MediaKind.IMAGE -> "images/media"
            MediaKind.VIDEO -> "video/media"
        }
        return "content://media/${ref.volume}/$collection/${ref.id}"
    }
}
