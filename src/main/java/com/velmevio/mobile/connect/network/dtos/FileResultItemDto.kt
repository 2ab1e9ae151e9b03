/*
 * Holds one file's transfer and import outcome within a session, carrying expected and verified
 * SHA-256 values, states, failure reason and deletion eligibility.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be absent from the input; sessionId, fileId, name,
 * sizeBytes and transferState are required.
 */
@Serializable
data class FileResultItemDto(
    val sessionId: String,
    val fileId: String,
    val name: String,
    val sizeBytes: Long,
    val expectedSha256: String? = null,
    val verifiedSha256: String? = null,
    val transferState: String,
    val importState: String? = null,
    val failureReason: String? = null,
    val destinationRef: String? = null,
    val deletionEligible: Boolean = false,
    val updatedAtUtc: String? = null
)
