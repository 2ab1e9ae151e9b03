package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.FailureReason
import com.velmevio.mobile.domain.organize.ItemReason
import com.velmevio.mobile.domain.organize.ItemResult
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.MoveFailure
import com.velmevio.mobile.domain.organize.PlanIssue
import com.velmevio.mobile.domain.organize.PlanIssueKind
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.ExecuteOrganizationUseCase
import com.velmevio.mobile.domain.organize.ExecutionProgress
import com.velmevio.mobile.domain.organize.OperationHistory
import com.velmevio.mobile.domain.organize.isPendingItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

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

/**
 * Drives the execution stage: runs the committed plan, surfaces live progress,
 * and cancels cooperatively.
 *
 * It performs no planning and runs the plan exactly as committed, together with
 * the set of confirmed items.
 *
 * The live counters are folded from each [ExecutionProgress] as it arrives; once
 * the run settles the shown outcome is rebuilt from the per-item [ItemResult]s and
 * the persisted history. The fresh-plan retry path is offered only when
 * [ExecutionUiState.canRetryFresh] allows it.
 */
class ExecutionViewModel(
    private val source: ExecutionPlanSource,
    private val execute: ExecuteOrganizationUseCase,
    private val gate: OperationGate,
    private val history: OperationHistory,
) : ViewModel() {

    private val _state = MutableStateFlow(ExecutionUiState())
    val state: StateFlow<ExecutionUiState> = _state.asStateFlow()

    private var job: Job? = null
    private var cancelRequested = false

    /** Id of the operation being run, so the terminal outcome can read durable item states. */
    private var operationId: String? = null

    /** Data resolved once at start: display names and the progress-fold rows. */
    private var names: Map<MediaRef, String> = emptyMap()
    private var planned: List<PlannedRow> = emptyList()

    /** The running counters, folded from each progress event. */
    private var tally = ExecutionTally()

    init {
        start()
    }

    private data class PlannedRow(
        val ref: MediaRef,
        val state: ItemState,
        val reason: ItemReason?,
    )

    private fun start() {
        if (job != null) return
        val plan = source.committed()
        if (plan == null) {
            _state.update {
                it.copy(
                    phase = ExecutionPhase.FAILED,
                    error = UiText.Res(R.string.organize_exec_no_plan),
                )
            }
            return
        }
        // Barrier: only one organize operation may run at a time.
        // The held lock is released once when this run settles.
        if (!gate.tryEnter()) {
            _state.update {
                it.copy(
                    phase = ExecutionPhase.FAILED,
                    error = UiText.Res(R.string.organize_exec_other_running),
                )
            }
            return
        }

        // The committed plan and its displayed names are the authoritative source.
        names = source.displayNames()
        planned = plan.plan.moves.map { PlannedRow(it.ref, it.state, it.issue) }
        operationId = plan.plan.id
        // Seed the counters from the planned states.
        tally = ExecutionTally().also { t -> planned.forEach { t.update(it.ref, it.state) } }

        _state.value = ExecutionUiState(
            total = plan.plan.moves.size,
            counts = tally.current(),
        )

        /**
         * The body's finally releases the gate on success, failure and cancellation alike, so the
         * gate entered above is exited exactly once; the early returns above never entered it, or
         * entered nothing.
         */
        job = viewModelScope.launch {
            try {
                val result =
                    execute.execute(plan.plan, plan.confirmed) { onProgress(it) }
                finishWith(result.items, result.interrupted, unrecorded = result.unrecorded.isNotEmpty())
            } catch (e: CancellationException) {
                // Cancelled mid-run: settle from durable state, then let the
                // cancellation propagate so the scope tears down cleanly.
                finishWith(unfinishedItems(), interrupted = false, unrecorded = false)
                throw e
            } catch (e: Exception) {
                // Not rethrown: the run settles as FAILED with a history error, and the finally
                // still exits the gate.
                finishWith(unfinishedItems(), interrupted = false, unrecorded = false, error = UiText.Res(R.string.organize_exec_history_error))
            } finally {
                // Release the barrier exactly once, on every terminal path.
                gate.exit()
            }
        }
    }

    /** Fold one completion into the live counters, the current-file name, and the stage. */
    private fun onProgress(progress: ExecutionProgress) {
        tally.update(progress.ref, progress.state)
        _state.update { s ->
            val name = names[progress.ref]
            s.copy(
                stage = nextStage(s.stage, progress.state),
                done = progress.done,
                total = progress.total,
                currentName = if (progress.state == ItemState.RUNNING) name else s.currentName.takeIf { it != name },
                counts = tally.current(),
            )
        }
    }

    /** The per-item outcomes from persisted history, falling back to the planned states. */
    private suspend fun unfinishedItems(): List<ItemResult> =
        operationId?.let { readHistoryItems(it) } ?: planned.map { p ->
            ItemResult(ref = p.ref, state = p.state, reason = p.reason, newRef = null)
        }

    /** The persisted per-item outcomes of [id], cancellation-safe; null if they can't be read. */
    private suspend fun readHistoryItems(id: String): List<ItemResult>? = withContext(NonCancellable) {
        // Runs under NonCancellable for the same reason: a cancelled run must still read its
        // durable item states.
        try {
            history.items(id).map { ItemResult(it.ref, it.state, it.reason, it.newRef) }
        } catch (e: Exception) {
            null // caller falls back to the planned states
        }
    }

    /**
     * Settle the UI from per-item results, reconciled against persisted history.
     *
     * [unrecorded] marks that some dispatched item's outcome could not be written
     * to history; [history] is otherwise consulted for the pending count that
     * feeds the outcome and the shown pending state.
     */
    private suspend fun finishWith(
        items: List<ItemResult>,
        interrupted: Boolean,
        unrecorded: Boolean,
        error: UiText? = null,
    ) {
        val (pendingCount, historyFailed) = pendingFromHistory()
        // Failed and cancelled items are listed alongside skipped ones; an item without a display
        // name falls back to its ref id.
        val problemRows = items.filter { it.state == ItemState.SKIPPED || it.state == ItemState.FAILED || it.state == ItemState.CANCELLED }
            .map { ExecutionRow(name = names[it.ref] ?: it.ref.id.toString(), state = it.state, reason = reasonText(it.reason)) }

        _state.update { s ->
            s.copy(
                phase = if (error == null) ExecutionPhase.FINISHED else ExecutionPhase.FAILED,
                currentName = null,
                total = items.size,
                done = items.count { it.state.isTerminal },
                cancelRequested = cancelRequested,
                counts = countsOf(items.map { it.state }),
                outcome = outcomeOf(items, interrupted, cancelRequested, unrecorded || pendingCount > 0 || historyFailed),
                rows = problemRows,
                error = error,
                pendingCount = pendingCount,
                historyUnreadable = historyFailed,
            )
        }
        // The barrier is released in `start()`'s `finally`.
    }

    /** The number of items history still holds pending, and whether history could not be read. */
    private suspend fun pendingFromHistory(): Pair<Int, Boolean> {
        // With no operation id there is nothing to read, so this reports zero pending and no
        // history failure.
        val id = operationId ?: return 0 to false
        // NonCancellable lets this read still run from the cancellation handler, where the
        // already-cancelled job would otherwise make the suspending history call throw at once.
        return withContext(NonCancellable) {
            try {
                history.items(id).count { isPendingItem(it.state, it.reason) } to false
            } catch (e: Exception) {
                0 to true // unknown: reported as a history failure
            }
        }
    }

    /** Request cancellation of the running execution; it is never silently retried. */
    fun cancel() {
        val running = job
        // No-op before the run starts, after it settles, or when start failed early and job stayed
        // null.
        if (running == null || !running.isActive) return
        // Set before cancelling so finishWith, run from the cancellation handler, reports the run
        // as cancelled by request.
        cancelRequested = true
        _state.update { it.copy(cancelRequested = true) }
        // Cooperative: the run settles from its cancellation handler.
        running.cancel()
    }

    /**
     * Fire the re-planning hook. A no-op unless [ExecutionUiState.canRetryFresh]
     * allows it; returns whether the hook was fired.
     */
    fun restartWithFreshPlan(): Boolean {
        // Guards against re-planning while the run is still active or when the outcome does not
        // allow a retry.
        if (!_state.value.canRetryFresh) return false
        source.restartPlanning()
        return true
    }
}
