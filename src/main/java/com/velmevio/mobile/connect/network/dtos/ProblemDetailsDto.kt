package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

/**
 * Problem body (RFC 7807) of an error answer; every field is optional.
 */
@Serializable
data class ProblemDetailsDto(
    val title: String? = null,
    val detail: String? = null,
    val code: String? = null,
    val expectedOffset: Long? = null,
)
