package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.Orientation

/** Orientação da mídia. */
data class OrientationValue(val orientation: Orientation) : ConditionValue
