package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.R
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.BuildManualPlanUseCase
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.OperationPlan
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** The wording for one row. */
fun previewLine(row: PreviewRow): UiText = when {
    // First match wins: exclusion outranks an issue, and an issue outranks a rename.
    !row.included -> UiText.Res(R.string.organize_preview_row_excluded)
    row.issue != null -> issueText(row.issue)
    row.renamed -> UiText.Res(R.string.organize_preview_row_renamed, listOf(row.item.displayName, row.targetName.orEmpty()))
    else -> UiText.Res(R.string.organize_preview_row_moved)
}

/**
 * Builds and holds the dry-run preview, and performs Confirm.
 * The plan is built ONCE per build-key on [ioDispatcher] and reused for Confirm,
 * so the shown plan is exactly what gets committed. Rebuilds (cancel-and-replace)
 * whenever import, destination, policy, per-item exclusion, or generation
 * changes while the flow is READY, or on [retry].
 */
class PreviewViewModel(
    private val flow: OrganizeFlowViewModel,
    private val buildPlan: BuildManualPlanUseCase,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val _state = MutableStateFlow(PreviewUiState())
    val state: StateFlow<PreviewUiState> = _state.asStateFlow()

    // The last built plan + the key it was built for. Confirm uses this exact plan.
    private var plan: OperationPlan? = null
    private var planKey: BuildKey? = null

    // Bumped by retry() to force a rebuild even when no flow input changes.
    private val attempts = MutableStateFlow(0)

    private data class BuildKey(
        val items: List<MediaItem>,
        val destination: Destination?,
        val policy: ConflictPolicy,
        val excluded: Set<MediaRef>,
        val generation: Int,
    )

    init {
        viewModelScope.launch {
            val key = flow.state
                .filter { it.phase == SelectionPhase.READY }
                .map { keyOf(it) }
                .distinctUntilChanged()
            // Bumping attempts makes combine emit the latest key again, which gets past
            // distinctUntilChanged; collectLatest cancels any build still running.
            combine(key, attempts) { k, _ -> k }
                .collectLatest { k -> rebuild(k) }
        }
    }

    private fun keyOf(s: OrganizeFlowState) = BuildKey(
        s.items, s.destination, s.policy, s.excluded, s.generation,
    )

    private suspend fun rebuild(key: BuildKey) {
        // Cleared before building so that confirm() returns false while a build is in flight or
        // after a failure.
        plan = null
        planKey = null
        val dest = key.destination
        if (dest == null) {
            // Nothing can be built without a destination; fail instead.
            _state.value = PreviewUiState(
                phase = PreviewPhase.FAILED,
                failure = UiText.Res(R.string.organize_preview_no_destination),
            )
            return
        }
        _state.update {
            it.copy(
                phase = PreviewPhase.BUILDING,
                destinationLabel = dest.relativePath,
                policy = key.policy,
                excludedCount = key.excluded.size,
                canConfirm = false,
                failure = null,
            )
        }
        // Only included items are planned, but rows are built from all of key.items, so excluded
        // items still show with inPlan = false.
        val included = key.items.filter { it.ref !in key.excluded }
        try {
            val built = withContext(ioDispatcher) { buildPlan.build(included, dest, key.policy) }
            // Written after withContext resumes on the viewModelScope dispatcher, so plan and
            // planKey are set together with the key they came from.
            plan = built
            planKey = key
            _state.update {
                it.copy(
                    phase = PreviewPhase.READY,
                    counts = built.counts,
                    rows = rowsOf(key.items, built),
                    canConfirm = built.counts.toMove > 0,
                )
            }
        } catch (c: CancellationException) {
            // Cancellation must propagate so collectLatest can drop a superseded build; the
            // generic catch below would otherwise report a cancelled build as FAILED.
            throw c
        } catch (_: Exception) {
            _state.update {
                it.copy(
                    phase = PreviewPhase.FAILED,
                    counts = null,
                    rows = emptyList(),
                    canConfirm = false,
                    failure = UiText.Res(R.string.organize_preview_failed),
                )
            }
        }
    }

    /** Map the items to rows using the built plan's per-item moves. */
    private fun rowsOf(items: List<MediaItem>, plan: OperationPlan): List<PreviewRow> {
        // If two moves share a ref, associateBy keeps the last one.
        val byRef = plan.moves.associateBy { it.ref }
        return items.map { item ->
            val move = byRef[item.ref]
            if (move == null) {
                PreviewRow(item = item, included = false, targetName = null, issue = null)
            } else {
                PreviewRow(
                    item = item,
                    included = true,
                    targetName = move.targetName,
                    issue = move.issue?.kind,
                )
            }
        }
    }

    /** Flip one item's inclusion. Flows back into [flow] and triggers the rebuild. */
    fun setIncluded(ref: MediaRef, included: Boolean) {
        flow.setIncluded(ref, included)
    }

    /** Re-run the dry run, e.g. after a failed preview. */
    fun retry() {
        attempts.update { it + 1 }
    }

    /**
     * Commit the preview's OWN plan. No-op (returns false) unless the preview is
     * [PreviewPhase.READY] with >= 1 move AND the import flow is still READY for
     * the SAME (preview's) build-key. Any change to that key since the rebuild
     * discards the stale plan, requests a rebuild and returns false. Only the
     * refs of PLANNED moves are passed to the commit.
     */
    fun confirm(): Boolean {
        val p = plan ?: return false
        val key = planKey ?: return false
        if (!_state.value.canConfirm || _state.value.phase != PreviewPhase.READY) return false
        val flowNow = flow.state.value
        // Checked against the live flow state because the flow may have changed after the last
        // build finished.
        if (flowNow.phase != SelectionPhase.READY || keyOf(flowNow) != key) {
            // The flow changed under the preview. Do NOT commit the stale plan;
            // discard and rebuild.
            plan = null
            planKey = null
            _state.update { it.copy(canConfirm = false) }
            // Forces a rebuild with the latest READY key the collector has seen.
            retry()
            return false
        }
        // Moves in any state other than PLANNED stay in the plan but are not passed to the commit.
        flow.commitPlan(p, p.moves.filter { it.state == ItemState.PLANNED }.mapTo(HashSet()) { it.ref })
        return true
    }
}
