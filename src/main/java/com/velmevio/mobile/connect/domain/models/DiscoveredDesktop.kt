/*
 * Holds a desktop found for connection; endpoint joins host and port, so host "desk" with port
 * 8443 gives "desk:8443".
 */
package com.velmevio.mobile.connect.domain.models

data class DiscoveredDesktop(
    val desktopId: String,
    val name: String,
    val host: String,
    val port: Int,
    val protocolVersion: String = "1.0",
    val pinFingerprintPrefix: String? = null
) {
    val endpoint: String get() = "$host:$port"
}
