package com.velmevio.mobile.ui.organize

/** UI state of an execution run. */
data class ExecutionUiState(
    val phase: ExecutionPhase = ExecutionPhase.RUNNING,
    val stage: ExecutionStage = ExecutionStage.PREPARING,
    /** The number of files entering execution. */
    val total: Int = 0,
    /** Files resolved so far. */
    val done: Int = 0,
    val currentName: String? = null,
    /** Cancellation was requested. */
    val cancelRequested: Boolean = false,
    val counts: ExecutionCounts = ExecutionCounts(0, 0, 0, 0),
    val outcome: ExecutionOutcome? = null,
    val rows: List<ExecutionRow> = emptyList(),
    val error: UiText? = null,
    /** Records left pending by an earlier run; any of them means verification is needed. */
    val pendingCount: Int = 0,
    val historyUnreadable: Boolean = false,
) {
    /** Whether this shows the "needs verification" card: pending records, unreadable history, or a
     *  NEEDS_VERIFICATION outcome. */
    val needsVerification: Boolean
        get() = pendingCount > 0 ||
            historyUnreadable ||
            outcome == ExecutionOutcome.NEEDS_VERIFICATION

    /** Authorization outcomes offer a retry with a fresh selection; every other outcome does not. */
    val canRetryFresh: Boolean
        get() = when (outcome) {
            // A null outcome falls to else like every non-authorization outcome, so no fresh retry
            // is offered. Any new authorization outcome must be listed here to get one.
            ExecutionOutcome.AUTHORIZATION_DENIED,
            ExecutionOutcome.AUTHORIZATION_CANCELLED,
            ExecutionOutcome.AUTHORIZATION_FAILED,
            -> true
            else -> false
        }
}
