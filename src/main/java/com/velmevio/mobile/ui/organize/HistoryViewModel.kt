package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.HistoryItem
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.ReconcileReport
import com.velmevio.mobile.domain.organize.isPendingItem
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.domain.organize.OperationHistory
import com.velmevio.mobile.domain.organize.ReconcileUseCase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * True if any item is pending. An empty list gives false.
 */
fun needsAttention(items: List<HistoryItem>): Boolean = items.any { isPendingItem(it.state, it.reason) }

/**
 * Decided items whose state is neither COMPLETED nor FAILED count only toward decided.
 */
fun summaryOf(report: ReconcileReport) = ReconcileSummary(
    decided = report.decided.size,
    completed = report.decided.count { it.state == ItemState.COMPLETED },
    failed = report.decided.count { it.state == ItemState.FAILED },
    unverified = report.unverified.size,
    kept = report.kept.size,
)

/**
 * ViewModel for the local operation history. Lists recent
 * operations with per-row summaries, drills into a selected operation's items,
 * and runs the on-demand verify-pending reconcile pass.
 *
 * State is written through [MutableStateFlow.update]
 * (one source of truth); reconcile runs on an IO dispatcher and is guarded
 * by the shared [OperationGate], so a verify pass only starts when the gate
 * can be entered.
 */
class HistoryViewModel(
    private val history: OperationHistory,
    private val reconcile: ReconcileUseCase,
    private val gate: OperationGate,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    /** Reloads the operation list (most recent first). */
    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            try {
                val entries = withContext(ioDispatcher) { readEntries() }
                _state.update { it.copy(loading = false, failed = false, entries = entries) }
            } catch (cancelled: CancellationException) {
                // Rethrown so a cancelled scope ends the coroutine instead of being shown as a
                // load error.
                throw cancelled
            } catch (_: Exception) {
                _state.update { it.copy(loading = false, failed = true) }
            }
        }
    }

    private suspend fun readEntries(): List<HistoryEntry> =
        history.summaries()
            .sortedByDescending { it.operation.createdAtMs }
            .map { summary ->
                HistoryEntry(
                    id = summary.operation.id,
                    createdAtMs = summary.operation.createdAtMs,
                    policy = summary.operation.policy,
                    status = summary.status,
                    countsByState = summary.countsByState,
                    needsAttention = summary.needsAttention,
                    destinations = summary.destinations,
                )
            }

    /** Drills into one operation to show its per-item states. */
    fun open(operationId: String) {
        // Old rows are cleared at once so the previous operation's items never show under the new
        // id.
        _state.update { it.copy(openId = operationId, openItems = emptyList(), openLoading = true, openFailed = false) }
        viewModelScope.launch {
            try {
                val items = withContext(ioDispatcher) { history.items(operationId) }
                // Results are dropped if the pane was closed or another operation opened while
                // this read ran.
                _state.update { current ->
                    if (current.openId == operationId) current.copy(openItems = items, openLoading = false) else current
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                _state.update { current ->
                    if (current.openId == operationId) current.copy(openLoading = false, openFailed = true) else current
                }
            }
        }
    }

    /** Closes the drill-in pane. */
    fun close() {
        _state.update { it.copy(openId = null, openItems = emptyList(), openLoading = false, openFailed = false) }
    }

    /**
     * Runs the reconcile pass on demand. Does nothing while a pass is already
     * running; when another operation holds the gate, only flags the state as
     * busy. Any thrown failure becomes a generic retryable state — the raw
     * cause is not exposed.
     */
    fun verifyPending() {
        // Checked before the gate so a repeat tap during our own pass returns quietly instead of
        // reporting another operation as holding the gate.
        if (_state.value.reconciling) return
        // The gate is entered here, outside the coroutine, so the finally block below must release
        // it exactly once on every path.
        if (!gate.tryEnter()) {
            _state.update { it.copy(blockedByActiveOperation = true) }
            return
        }
        viewModelScope.launch {
            // Busy is cleared because the gate is now held by this pass.
            _state.update { it.copy(reconciling = true, blockedByActiveOperation = false, reconcileFailed = false) }
            try {
                val report = withContext(ioDispatcher) { reconcile.reconcile() }
                _state.update { it.copy(report = summaryOf(report)) }
                // These launch their own coroutines and are not awaited, so the pass ends before
                // the refreshed data arrives.
                load()
                // Refresh the open pane so its rows reflect the verify outcome.
                val openId = _state.value.openId
                if (openId != null) open(openId)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                _state.update { it.copy(reconcileFailed = true) }
            } finally {
                // Runs on success, failure and cancellation, so the gate is never left held by
                // this ViewModel.
                gate.exit()
                _state.update { it.copy(reconciling = false) }
            }
        }
    }
}
