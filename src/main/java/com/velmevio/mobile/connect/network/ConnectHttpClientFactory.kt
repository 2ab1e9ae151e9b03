package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.security.RestrictedHostnameVerifier
import com.velmevio.mobile.connect.security.SpkiPinningTrustManager
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import okhttp3.OkHttpClient

/**
 * Builds an OkHttpClient whose TLS trust is pinned to the given SPKI and whose
 * hostname verification is restricted to the allowed endpoints or hosts.
 *
 * Default timing values: connect 15s, read 60s, write 60s.
 */
object ConnectHttpClientFactory {
    /**
     * All timeouts are in seconds; OkHttp treats zero as no timeout.
     */
    fun createClient(
        spkiPinBase64: String,
        allowedEndpointsOrHosts: Set<String>,
        connectTimeoutSec: Long = DEFAULT_CONNECT_SEC,
        readTimeoutSec: Long = DEFAULT_READ_WRITE_SEC,
        writeTimeoutSec: Long = DEFAULT_READ_WRITE_SEC,
        retryOnConnectionFailure: Boolean = true,
    ): OkHttpClient {
        val pinningTrust = SpkiPinningTrustManager(spkiPinBase64)
        val sslContext = SSLContext.getInstance("TLS").apply {
            // Null key managers mean no client certificate is sent, and the pinning manager alone
            // decides server trust.
            init(null, arrayOf(pinningTrust), SecureRandom())
        }
        val hostnameVerifier = RestrictedHostnameVerifier(allowedEndpointsOrHosts)

        return OkHttpClient
            .Builder()
            .sslSocketFactory(sslContext.socketFactory, pinningTrust)
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(connectTimeoutSec, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
            .writeTimeout(writeTimeoutSec, TimeUnit.SECONDS)
            .retryOnConnectionFailure(retryOnConnectionFailure)
            .build()
    }

    private const val DEFAULT_CONNECT_SEC = 15L
    private const val DEFAULT_READ_WRITE_SEC = 60L
}
