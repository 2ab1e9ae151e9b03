package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.MediaKind

/** Tipo de mídia. */
data class KindValue(val kind: MediaKind) : ConditionValue
