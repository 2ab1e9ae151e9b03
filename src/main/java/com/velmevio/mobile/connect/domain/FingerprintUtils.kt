/*
 * Renders a fingerprint, given as bytes, hex text or Base64 text, as uppercase hex in
 * dash-separated groups of four.
 */
package com.velmevio.mobile.connect.domain

import java.util.Base64

object FingerprintUtils {
    fun formatReadableFingerprint(spkiSha256Bytes: ByteArray): String {
        val hex = spkiSha256Bytes.toHexString(HexFormat.UpperCase)
        return formatHexChunks(hex)
    }

    fun formatReadableFingerprintFromHex(hex: String): String {
        // Dashes are removed first, so input that is already grouped is regrouped the same way.
        val normalized = hex.replace("-", "").trim().uppercase()
        return formatHexChunks(normalized)
    }

    fun formatReadableFingerprintFromBase64(base64: String): String {
        val bytes = Base64.getDecoder().decode(base64.trim())
        return formatReadableFingerprint(bytes)
    }

    /**
     * A 32-byte digest gives 64 hex characters and 16 groups, while a short tail keeps its length,
     * so six characters become ABCD-EF.
     */
    private fun formatHexChunks(hex: String): String = buildString {
        var i = 0
        while (i < hex.length) {
            if (isNotEmpty()) append('-')
            append(hex.substring(i, (i + 4).coerceAtMost(hex.length)))
            i += 4
        }
    }
}
