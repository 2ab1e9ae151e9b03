/*
 * Serializable body reporting a completed file's size in bytes and its SHA-256 string.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class FileCompleteRequestDto(
    val sizeBytes: Long,
    val sha256: String,
)
