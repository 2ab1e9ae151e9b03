/*
 * Decoded reply in which status is required, while bearerToken and desktopId fall back to null
 * when absent.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class PairCompleteResponseDto(
    val status: String,
    val bearerToken: String? = null,
    val desktopId: String? = null,
)
