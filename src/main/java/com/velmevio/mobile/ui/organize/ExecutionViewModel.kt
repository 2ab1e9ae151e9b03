package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.FailureReason
import com.velmevio.mobile.domain.organize.ItemReason
import com.velmevio.mobile.domain.organize.ItemResult
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.MoveFailure
import com.velmevio.mobile.domain.organize.PlanIssue
import com.velmevio.mobile.domain.organize.PlanIssueKind

/** Counts completed, skipped, failed and cancelled item states. */
fun countsOf(states: Collection<ItemState>): ExecutionCounts = ExecutionCounts(
    completed = states.count { it == ItemState.COMPLETED },
    skipped = states.count { it == ItemState.SKIPPED },
    failed = states.count { it == ItemState.FAILED },
    cancelled = states.count { it == ItemState.CANCELLED },
)

/** Maps the per-item results of a run to the named outcome. Order matters: the first matching
 *  case wins. */
fun outcomeOf(
    items: List<ItemResult>,
    interrupted: Boolean,
    cancelRequested: Boolean,
    /** Forces a NEEDS_VERIFICATION outcome. */
    unrecorded: Boolean = false,
): ExecutionOutcome {
    val reasons: List<ItemReason> = items.mapNotNull { it.reason }
    // True when at least one item ended CANCELLED, which is separate from cancelRequested, the
    // request itself.
    val cancelled = items.any { it.state == ItemState.CANCELLED }
    return when {
        unrecorded -> ExecutionOutcome.NEEDS_VERIFICATION
        // A non-terminal item means the run did not settle, so this outranks every reason-based
        // outcome below.
        items.any { !it.state.isTerminal } -> ExecutionOutcome.NEEDS_VERIFICATION
        // Authorization results each map to their own outcome.
        reasons.any { it is PlanIssue && it.kind == PlanIssueKind.AUTHORIZATION_DENIED } -> ExecutionOutcome.AUTHORIZATION_DENIED
        reasons.any { it is PlanIssue && it.kind == PlanIssueKind.AUTHORIZATION_CANCELLED } -> ExecutionOutcome.AUTHORIZATION_CANCELLED
        reasons.any {
            it is MoveFailure && it.reason == FailureReason.AUTHORIZATION_FAILED
        } -> ExecutionOutcome.AUTHORIZATION_FAILED
        // A cancel request with no cancelled item falls through, e.g. cancelling after every file
        // completed gives ALL_DONE.
        cancelRequested && cancelled -> ExecutionOutcome.CANCELLED
        // An interruption that stopped at least one file is checked before NOTHING_MOVED.
        interrupted && cancelled -> ExecutionOutcome.INTERRUPTED
        // An empty item list also lands here, giving NOTHING_MOVED rather than ALL_DONE.
        items.none { it.state == ItemState.COMPLETED } -> ExecutionOutcome.NOTHING_MOVED
        items.any { it.state != ItemState.COMPLETED } -> ExecutionOutcome.PARTIAL
        else -> ExecutionOutcome.ALL_DONE
    }
}
