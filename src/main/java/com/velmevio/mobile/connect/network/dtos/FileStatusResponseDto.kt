/*
 * Carries one file's status within a session: size, confirmed offset, transfer state and optional
 * SHA-256 hashes.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

/**
 * Both hash fields default to null, so decoding accepts input that omits them.
 */
@Serializable
data class FileStatusResponseDto(
    val sessionId: String,
    val fileId: String,
    val name: String,
    val sizeBytes: Long,
    val confirmedOffset: Long,
    val transferState: String,
    val expectedSha256: String? = null,
    val verifiedSha256: String? = null
)
