/*
 * Derives a manual pairing proof as the lowercase hex HMAC-SHA256 of the SPKI hash, keyed by the
 * short code.
 */
package com.velmevio.mobile.connect.domain

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object ManualPairingProof {
    private const val HMAC_SHA256 = "HmacSHA256"

    fun computeProofHex(shortCode: String, spkiSha256Bytes: ByteArray): String {
        // Trimming means whitespace around the entered code does not change the proof.
        val keyBytes = shortCode.trim().toByteArray(Charsets.UTF_8)
        val mac = Mac.getInstance(HMAC_SHA256)
        mac.init(SecretKeySpec(keyBytes, HMAC_SHA256))
        return mac.doFinal(spkiSha256Bytes).toHexString()
    }
}
