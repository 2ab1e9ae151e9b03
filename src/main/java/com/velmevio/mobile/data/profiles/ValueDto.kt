package com.velmevio.mobile.data.profiles

import kotlinx.serialization.Serializable

/**
 * A serialized value entry. Every field is optional, so an entry that omits one
 * still parses.
 */
@Serializable
data class ValueDto(
    val kind: String? = null,
    val orientation: String? = null,
    val extension: String? = null,
    val folder: PathDto? = null,
)
