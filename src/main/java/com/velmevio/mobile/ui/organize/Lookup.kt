package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaItem

/** Result of looking up a media row. */
internal sealed interface Lookup {
    /**
     * A null item is still a Read, kept apart from Unreadable.
     */
    class Read(val item: MediaItem?) : Lookup
    data object Unreadable : Lookup
}
