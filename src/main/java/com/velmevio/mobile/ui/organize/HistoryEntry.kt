package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.OperationStatus

/** One row of the history list: an operation plus whether its actions need attention. */
data class HistoryEntry(
    val id: String,
    val createdAtMs: Long,
    val policy: ConflictPolicy,
    val status: OperationStatus,
    val countsByState: Map<ItemState, Int>,
    val needsAttention: Boolean,
    val destinations: List<String>,
) {
    /** Number of items across every state. [countsByState] carries the detail. */
    val total: Int get() = countsByState.values.sum()
}
