/*
 * Immutable snapshot of the history screen: list loading state and entries, the drilled-in
 * operation's items and flags, and reconcile progress and outcome.
 */
package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.HistoryItem

data class HistoryUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val entries: List<HistoryEntry> = emptyList(),
    val openId: String? = null,
    val openItems: List<HistoryItem> = emptyList(),
    val openLoading: Boolean = false,
    val openFailed: Boolean = false,
    val reconciling: Boolean = false,
    val blockedByActiveOperation: Boolean = false,
    /** Summary of the latest reconcile, if any. */
    val report: ReconcileSummary? = null,
    val reconcileFailed: Boolean = false,
) {
    /**
     * Recomputed on each read by matching openId in entries; null when nothing is open or that id
     * is missing.
     */
    val openEntry: HistoryEntry? get() = entries.find { it.id == openId }
}
