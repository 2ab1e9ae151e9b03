package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.MediaItem

/** One item a build refused to import, with the rule that blocked it and why. */
data class BlockedItem(
    val item: MediaItem,
    val ruleId: String,
    val reason: String,
)
