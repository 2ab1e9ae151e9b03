package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination

/** Immutable screen state for one flow. Replace, never mutate. */
data class OrganizeFlowState(
    val phase: SelectionPhase = SelectionPhase.RESOLVING,
    val requested: Int = 0,
    val items: List<MediaItem> = emptyList(),
    val missing: Int = 0,
    val unreadable: Int = 0,
    val destination: Destination? = null,
    val policy: ConflictPolicy = ConflictPolicy.RENAME,
    val excluded: Set<MediaRef> = emptySet(),
    val committed: CommittedPlan? = null,
    /** Localizable failure text, if any. */
    val failure: UiText? = null,
    val generation: Int = 0,
) {
    /** Items whose ref is not in [excluded]. */
    val included: List<MediaItem>
        get() = items.filter { it.ref !in excluded }
}
