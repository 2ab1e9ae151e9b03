package com.velmevio.mobile.data.db

/**
 * endpointsJson is kept as raw text, so equality compares characters, not parsed endpoints.
 */
data class ConnectPairedDeviceEntity(
    val desktopId: String,
    val name: String,
    val spkiSha256Base64: String,
    val endpointsJson: String,
    val protocolVersion: String,
    val pairedAtUtcMs: Long,
    val lastSeenAtUtcMs: Long,
)
