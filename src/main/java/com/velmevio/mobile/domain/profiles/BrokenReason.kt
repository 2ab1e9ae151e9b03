package com.velmevio.mobile.domain.profiles

/** Why the profile store or a profile cannot be read. */
sealed interface BrokenReason {
    /** The stored state fails validation; [message] is diagnostic detail, not user copy. */
    data class Corrupt(
        val message: String,
    ) : BrokenReason

    /** The stored version is one this build cannot read. */
    data class UnsupportedVersion(
        val version: Int,
    ) : BrokenReason
}
