package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.HistoryItem
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.ReconcileReport
import com.velmevio.mobile.domain.organize.isPendingItem

/**
 * True if any item is pending. An empty list gives false.
 */
fun needsAttention(items: List<HistoryItem>): Boolean = items.any { isPendingItem(it.state, it.reason) }

/**
 * Decided items whose state is neither COMPLETED nor FAILED count only toward decided.
 */
fun summaryOf(report: ReconcileReport) = ReconcileSummary(
    decided = report.decided.size,
    copied = report.decided.count { it.state == ItemState.COMPLETED },
    failed = report.decided.count { it.state == ItemState.FAILED },
    unverified = report.unverified.size,
    kept = report.kept.size,
)
