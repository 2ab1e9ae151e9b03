package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaRef

/** The lookup of media that is already organized. */
interface OrganizedMediaSource {
    /** Everything already organized, as media refs. */
    suspend fun organizedRefs(): Set<MediaRef>
}
