/*
 * Holds the decoded reply sent once a file transfer completes.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

/**
 * Decoding requires only fileId and transferState; missing fields become null, or false for
 * deletionEligible.
 */
@Serializable
data class FileCompleteResponseDto(
    val fileId: String,
    val transferState: String,
    val importState: String? = null,
    val verifiedSha256: String? = null,
    val destinationRef: String? = null,
    val deletionEligible: Boolean = false,
)
