/*
 * Stores a paired desktop's identity, its Base64 SPKI SHA-256 pin, reachable endpoints, and paired
 * and last-seen timestamps.
 */
package com.velmevio.mobile.connect.domain.models

data class PairedDesktop(
    val desktopId: String,
    val name: String,
    val spkiSha256Base64: String,
    val endpoints: List<String>,
    val pairedAtUtc: Long,
    val lastSeenAtUtc: Long,
    val protocolVersion: String = "1.0"
)
