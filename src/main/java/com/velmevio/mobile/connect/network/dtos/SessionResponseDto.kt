/*
 * Carries a session record decoded by kotlinx.serialization; sessionId, profileId and state must
 * be present, while the totals and time strings become null when missing.
 */
package com.velmevio.mobile.connect.network.dtos

import kotlinx.serialization.Serializable

@Serializable
public data class SessionResponseDto(
    public val sessionId: String,
    public val profileId: String,
    public val state: String,
    public val totalFiles: Int? = null,
    public val totalBytes: Long? = null,
    public val createdAtUtc: String? = null,
    public val updatedAtUtc: String? = null,
)
