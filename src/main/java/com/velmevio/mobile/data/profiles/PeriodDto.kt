package com.velmevio.mobile.data.profiles

import kotlinx.serialization.Serializable

/** Serialized period: its type and optional start and end. */
@Serializable
data class PeriodDto(
    val type: String,
    val start: String? = null,
    val end: String? = null,
)
