/*
 * Holds a probed endpoint's SPKI SHA-256 pin in several encodings.
 */
package com.velmevio.mobile.connect.security

/**
 * Resultado da sonda de certificado (apenas PIN, sem Token).
 */
data class ProbedCertificate(
    val host: String,
    val port: Int,
    val spkiSha256Bytes: ByteArray,
    val spkiSha256Base64: String,
    val spkiSha256Hex: String,
    val readableFingerprint: String,
) {
    /**
     * Only the pin bytes decide equality and hash, so the same key seen at another host or port
     * compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ProbedCertificate
        return spkiSha256Bytes.contentEquals(other.spkiSha256Bytes)
    }

    override fun hashCode(): Int = spkiSha256Bytes.contentHashCode()
}
