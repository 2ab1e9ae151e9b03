package com.velmevio.mobile.data.profiles

import kotlinx.serialization.Serializable

/** Wire form of a single condition. */
@Serializable
data class ConditionDto(
    val field: String,
    val operator: String,
    val values: List<ValueDto>,
)
