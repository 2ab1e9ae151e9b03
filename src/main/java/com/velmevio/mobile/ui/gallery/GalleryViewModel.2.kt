package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.StoredOrientation

const val READ_PRIORITY_SIZE = 200

const val READ_PUBLISH_INTERVAL_MS = 250L

/** The item with its resolved orientation applied, or the item itself when none is resolved. */
internal fun effectiveItem(item: MediaItem, resolved: Map<MediaRef, StoredOrientation>): MediaItem {
    val orientation = resolved[item.ref] ?: return item
    // Orientation and source are replaced together, so the item never pairs a stored orientation
    // with its original source.
    return item.copy(orientation = orientation.orientation, source = orientation.source)
}
