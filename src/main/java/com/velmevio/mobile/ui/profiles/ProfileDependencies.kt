package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.organize.ExecuteOrganizationUseCase
import com.velmevio.mobile.domain.profiles.BuildProfilePlanUseCase
import com.velmevio.mobile.domain.profiles.ProfileRepository

/** Repositories and use cases needed by the profile screens. */
class ProfileDependencies(
    val profiles: ProfileRepository,
    val buildPlan: BuildProfilePlanUseCase,
    val execute: ExecuteOrganizationUseCase,
    val repository: MediaRepository,
)
