/*
 * Holds serialized server version limits and identity, with defaults filling any fields missing
 * from decoded input.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

/**
 * maxChunkBytes defaults to 8 * 1024 * 1024 = 8,388,608 bytes; serverTime stays null when absent.
 */
@Serializable
data class ServerInfoDto(
    val protocolVersion: String = "1.0",
    val minClientVersion: String = "1.0",
    val desktopName: String = "",
    val desktopId: String = "",
    val maxChunkBytes: Long = 8 * 1024 * 1024,
    val maxManifestFiles: Int = 5000,
    val serverTime: String? = null,
)
