package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

/**
 * One import profile of the desktop (GET /v1/profiles).
 */
@Serializable
data class ProfileSummaryDto(
    val id: String,
    val name: String,
)
