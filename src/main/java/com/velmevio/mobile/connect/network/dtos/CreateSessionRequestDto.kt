/*
 * Serializable body for creating a session for one profile; the expected file count and total
 * bytes default to null.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
data class CreateSessionRequestDto(
    val profileId: String,
    val expectedFilesCount: Int? = null,
    val expectedTotalBytes: Long? = null,
)
