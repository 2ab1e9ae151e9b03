package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.BrokenProfile
import com.velmevio.mobile.ui.organize.UiText

/** State for the profiles list: the profile rows plus any broken files. */
data class ProfilesUiState(
    val phase: ProfilesPhase = ProfilesPhase.LOADING,
    val rows: List<ProfileRow> = emptyList(),
    val broken: List<BrokenProfile> = emptyList(),
    val missingExamples: Int = 0,
    val pendingDelete: ProfileRow? = null,
    val pendingBrokenDelete: BrokenProfile? = null,
    val message: UiText? = null,
)
