package com.velmevio.mobile.data.profiles

import kotlinx.serialization.Serializable

/** Wire form of a path: a volume and a path relative to it. */
@Serializable
data class PathDto(
    val volume: String,
    val relativePath: String,
)
