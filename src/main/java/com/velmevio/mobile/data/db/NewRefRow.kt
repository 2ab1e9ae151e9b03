package com.velmevio.mobile.data.db

import com.velmevio.mobile.domain.media.MediaKind

/** Odwołanie do nowego elementu multimedialnego. */
data class NewRefRow(val volume: String, val kind: MediaKind, val mediaId: Long)
