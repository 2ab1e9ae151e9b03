/*
 * Serializable reply whose status, request id and expiry time are all kept as unparsed strings.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class PairStartResponseDto(
    val status: String,
    val requestId: String,
    val expiresAt: String,
)
