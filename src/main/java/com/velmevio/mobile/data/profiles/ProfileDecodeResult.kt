/*
 * Result of decoding a profile: the decoded Profile, an unsupported version number, or a
 * corrupt-data reason.
 */
package com.velmevio.mobile.data.profiles

import com.velmevio.mobile.domain.profiles.Profile

/**
 * Sealed, so an exhaustive when needs no else branch.
 */
sealed interface ProfileDecodeResult {
    data class Ok(val profile: Profile) : ProfileDecodeResult
    data class UnsupportedVersion(val version: Int) : ProfileDecodeResult
    data class Corrupt(val reason: String) : ProfileDecodeResult
}
