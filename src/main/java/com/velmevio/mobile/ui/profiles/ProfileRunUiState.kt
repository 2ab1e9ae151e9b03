package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.profiles.ProfileBuildProgress
import com.velmevio.mobile.domain.profiles.ProfilePlan
import com.velmevio.mobile.domain.profiles.Rule
import com.velmevio.mobile.domain.profiles.RuleGroup
import com.velmevio.mobile.ui.organize.UiText

/** Состояние run'а профиля. */
data class ProfileRunUiState(
    val phase: RunPhase = RunPhase.BUILDING,
    val profileName: String = "",
    val progress: ProfileBuildProgress? = null,
    val plan: ProfilePlan? = null,
    val excluded: Set<MediaRef> = emptySet(),
    val excludedByGroup: Map<String, Set<MediaRef>> = emptyMap(),
    val unavailable: UiText? = null,
    /** Правила профиля. */
    val rules: Map<String, Rule> = emptyMap(),
) {
    /** confirmed (план) минус локальные exclude. */
    val confirmed: Set<MediaRef> get() = (plan?.confirmedRefs ?: emptySet()) - excluded
    /**
     * Counts the confirmed refs left after local excludes, recomputed on every read, and is 0 with
     * no plan. If the plan confirms 5 refs and 2 are excluded, this gives 3. Excluding a ref the
     * plan does not confirm changes nothing.
     */
    val toMove: Int get() = confirmed.size
    /** Сколько исключённых файлов стоят в плане перемещения в состоянии PLANNED. */
    val excludedToMove: Int
        get() = (plan?.operation?.moves ?: emptyList())
            .count { it.state == ItemState.PLANNED && it.ref in excluded }

    /** Сколько файлов группы исключено. */
    fun excludedInGroup(group: RuleGroup) = group.refs.count { it in excluded }

    /** Whether this one file is excluded from the run. */
    fun isExcluded(ref: MediaRef) = ref in excluded

    /** Исключена ли группа (есть ли её ключ в [excludedByGroup]). */
    fun isGroupExcluded(group: RuleGroup) = group.key in excludedByGroup
}
