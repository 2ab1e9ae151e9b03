/*
 * Accepts a TLS server only when the SHA-256 of its leaf certificate's public key matches a fixed
 * Base64 pin, which is decoded once at construction.
 */
package com.velmevio.mobile.connect.security

import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Base64
import javax.net.ssl.X509TrustManager

@Suppress("TrustManagerImplementation")
class SpkiPinningTrustManager(
    private val expectedSpkiPinBase64: String,
) : X509TrustManager {
    /**
     * Malformed Base64 makes the constructor throw IllegalArgumentException.
     */
    private val expectedSpkiSha256Bytes = Base64.getDecoder().decode(expectedSpkiPinBase64.trim())

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) = Unit

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        val certificate = chain?.firstOrNull()
            ?: throw CertificateException("Cadeia de certificados do servidor vazia.")
        // encoded is the DER SubjectPublicKeyInfo, so the pin follows the key and still matches a
        // reissued certificate for the same key.
        val publicKeyEncoded = certificate.publicKey?.encoded
            ?: throw CertificateException("Não foi possível extrair a SubjectPublicKeyInfo (SPKI) do certificado do servidor.")

        val presentedSpkiSha256Bytes = MessageDigest.getInstance("SHA-256").digest(publicKeyEncoded)
        // isEqual compares in time independent of where the bytes differ, and a pin of the wrong
        // length never matches.
        val isPinMatch = MessageDigest.isEqual(expectedSpkiSha256Bytes, presentedSpkiSha256Bytes)

        if (!isPinMatch) {
            throw CertificateException(
                "Pinning TLS falhou: identidade do computador não confere com o PIN autorizado.",
            )
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}
