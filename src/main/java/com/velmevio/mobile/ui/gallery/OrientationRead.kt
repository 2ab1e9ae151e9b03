package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.StoredOrientation

/** One settled read: what was determined for the item. */
data class OrientationRead(
    val ref: MediaRef,
    val stored: StoredOrientation,
)
