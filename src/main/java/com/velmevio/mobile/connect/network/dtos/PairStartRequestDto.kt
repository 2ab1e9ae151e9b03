/*
 * Serializable request with a pairing secret, device id and name; clientVerification defaults to
 * null, so callers may leave it out.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class PairStartRequestDto(
    val pairingSecret: String,
    val deviceId: String,
    val deviceName: String,
    val clientVerification: String? = null,
)
