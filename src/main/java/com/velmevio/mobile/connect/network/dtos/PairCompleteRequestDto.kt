/*
 * Holds two required string identifiers, encoded and decoded with kotlinx.serialization.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class PairCompleteRequestDto(
    val requestId: String,
    val deviceId: String,
)
