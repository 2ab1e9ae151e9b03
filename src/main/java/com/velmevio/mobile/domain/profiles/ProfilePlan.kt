package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.OperationPlan

/** Plano de organização derivado de um perfil inteiro. */
data class ProfilePlan(
    val profileId: String,
    val operation: OperationPlan,
    val groups: List<RuleGroup>,
    val noRule: List<MediaItem>,
    val blocked: List<BlockedItem>,
    val conflicts: List<ProfileConflict>,
    val totalItems: Int,
    val warnings: List<ProfileIssue>,
    val outsidePeriod: Int = 0,
    val period: SearchPeriod = SearchPeriod.DEFAULT,
) {
    /** Referências dos movimentos no estado PLANNED. */
    val confirmedRefs: Set<MediaRef>
        get() = operation.moves.filter { it.state == ItemState.PLANNED }.mapTo(HashSet()) { it.ref }
}
