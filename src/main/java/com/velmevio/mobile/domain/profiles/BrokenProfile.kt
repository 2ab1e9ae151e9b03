package com.velmevio.mobile.domain.profiles

/** A profile that cannot be read, with the reason why. */
data class BrokenProfile(
    val id: String,
    val name: String?,
    val reason: BrokenReason,
)
