/*
 * Holds one manifest file entry for kotlinx.serialization: identity, size, MIME type, capture date
 * and its source, orientation, path, profile and SHA-256 digest.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class ManifestItemDto(
    val fileId: String,
    val name: String,
    val sizeBytes: Long,
    val mime: String,
    val captureDateUtc: String,
    val dateSource: String,
    val orientation: Int,
    val sourceRelativePath: String,
    val profileId: String,
    val sha256: String,
)
