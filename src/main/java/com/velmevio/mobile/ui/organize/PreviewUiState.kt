package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.PlanCounts

/**
 * State of the preview screen. Holds no Android type — [UiText] is data the screen resolves
 * into a string.
 */
data class PreviewUiState(
    val phase: PreviewPhase = PreviewPhase.BUILDING,
    val destinationLabel: String = "",
    val policy: ConflictPolicy = ConflictPolicy.RENAME,
    val counts: PlanCounts? = null,
    val excludedCount: Int = 0,
    val rows: List<PreviewRow> = emptyList(),
    val canConfirm: Boolean = false,
    val failure: UiText? = null,
) {
    /**
     * Zero while [counts] is null, as it is by default, so the screen can show a count without a
     * null check.
     */
    val toMove: Int get() = counts?.toMove ?: 0
}
