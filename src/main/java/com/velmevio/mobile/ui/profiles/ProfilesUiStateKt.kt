@file:JvmName("ProfilesUiStateKt")

package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.profiles.BrokenProfile
import com.velmevio.mobile.domain.profiles.BrokenReason
import com.velmevio.mobile.domain.profiles.IssueSeverity
import com.velmevio.mobile.domain.profiles.PROFILE_SCHEMA_VERSION
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfileIssue
import com.velmevio.mobile.domain.profiles.ProfileValidator
import com.velmevio.mobile.ui.organize.UiText

/** Why Run this profile is blocked, or null when it can be run. */
fun runBlockedReason(profile: Profile, issues: List<ProfileIssue>): UiText.Res? = when {
    // Checked in order, so a disabled profile reports that reason even when it is also unsupported
    // or has errors.
    !profile.enabled -> UiText.Res(R.string.profile_run_blocked_disabled)
    // Only schema version 1 can run; any other version blocks before issues are looked at.
    profile.schemaVersion != PROFILE_SCHEMA_VERSION -> UiText.Res(R.string.profile_run_blocked_unsupported)
    // Warnings alone never block a run; one ERROR-severity issue does, unless it is a per-item
    // code, which the build lets proceed (those items only become conflicts).
    issues.any { it.severity == IssueSeverity.ERROR && it.code !in ProfileValidator.PER_ITEM_CODES } ->
        UiText.Res(R.string.profile_run_blocked_invalid)
    else -> null
}

/** Plain-language line for a file that could not be loaded. */
fun brokenReasonText(reason: BrokenReason): UiText.Res = when (reason) {
    is BrokenReason.Corrupt -> UiText.Res(R.string.profiles_broken_reason_corrupt, listOf(reason.message))
    is BrokenReason.UnsupportedVersion -> UiText.Res(R.string.profiles_broken_reason_future)
}

/** Only a damaged file may be deleted here. */
val BrokenProfile.isRemovable: Boolean get() = reason is BrokenReason.Corrupt
