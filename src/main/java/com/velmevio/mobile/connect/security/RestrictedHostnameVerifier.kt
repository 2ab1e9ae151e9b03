package com.velmevio.mobile.connect.security

import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * HostnameVerifier estrito: aceita somente hosts de uma allowlist local,
 * comparados após normalização (minúsculas, sem porta e sem colchetes IPv6).
 * Nunca delega para o verifier padrão.
 */
class RestrictedHostnameVerifier(
    allowedHosts: Set<String>,
) : HostnameVerifier {
    /**
     * Allowlist entries are normalized once, so "Host:443" and "[::1]" match the hostnames "host"
     * and "::1".
     */
    private val normalizedAllowedHosts = allowedHosts.map { normalizeHost(it) }.toSet()

    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // Null or blank hostnames are rejected before any lookup.
        if (hostname.isNullOrBlank()) return false
        return normalizeHost(hostname) in normalizedAllowedHosts
    }

    /**
     * For example, "Host:8443" becomes "host" and "[fe80::1]:443" becomes "fe80::1". Unbracketed
     * text containing "::" keeps its colons.
     */
    private fun normalizeHost(hostOrEndpoint: String): String {
        val trimmed = hostOrEndpoint.trim().lowercase(Locale.ROOT)
        return if (trimmed.startsWith("[")) {
            val closingIndex = trimmed.indexOf(']')
            if (closingIndex > 0) trimmed.substring(1, closingIndex) else trimmed
        } else {
            val colonIndex = trimmed.indexOf(':')
            if (colonIndex > 0 && !trimmed.contains("::")) trimmed.substring(0, colonIndex) else trimmed
        }
    }
}
