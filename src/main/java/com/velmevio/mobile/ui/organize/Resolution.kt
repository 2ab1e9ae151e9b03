package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaItem

/**
 * The outcome of resolving the picked entries into items.
 *
 * [missing] and [unreadable] are counted separately.
 */
class Resolution(
    val items: List<MediaItem>,
    val missing: Int,
    val unreadable: Int,
)
