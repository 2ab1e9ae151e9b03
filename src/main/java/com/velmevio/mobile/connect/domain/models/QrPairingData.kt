/*
 * Bundles pairing details: desktop identity, endpoints, SPKI pin, a secret, and an expiry in epoch
 * seconds.
 */
package com.velmevio.mobile.connect.domain.models

data class QrPairingData(
    val desktopId: String,
    val name: String,
    val endpoints: List<String>,
    val spkiSha256Base64: String,
    val secret: String,
    val expiresAtEpochSeconds: Long
)
