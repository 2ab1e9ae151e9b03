/*
 * Carries a session's id, state text, and file and byte totals, mapped by kotlinx.serialization.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class ManifestResponseDto(
    val sessionId: String,
    val state: String,
    val totalFiles: Int,
    val totalBytes: Long,
)
