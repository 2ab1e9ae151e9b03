package com.velmevio.mobile.ui.organize

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.OperationPlan
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import com.velmevio.mobile.domain.media.MediaItem

/**
 * ViewModel for one organize session (one destination + policy + queue). State-driven
 * flow: selection resolves in the background, the Organize branch edits destination /
 * policy / exclusions, and a confirmed plan hands off to the execution subtree via a committed
 * snapshot.
 *
 * Structured concurrency: every long operation launches in [viewModelScope]; when the
 * ViewModel clears the scope cancels all jobs; [CancellationException] is always rethrown, never
 * reported as failed.
 *
 * Repository queries run on the injected [ioDispatcher], `Dispatchers.IO` by default.
 *
 * @param ioDispatcher dispatcher used for selection resolution.
 */
class OrganizeFlowViewModel(
    private val repository: MediaRepository,
    private val selection: Set<MediaRef>,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel(), ExecutionPlanSource {

    /**
     * requested is the selection size, known before resolution; restartPlanning
     * never resets it because the selection is fixed.
     */
    private val _state = MutableStateFlow(OrganizeFlowState(requested = selection.size))
    val state: StateFlow<OrganizeFlowState> = _state.asStateFlow()

    private var resolveJob: Job? = null

    init {
        resolveJob = viewModelScope.launch { resolve(selection) }
    }

    /**
     * Restart scanning: clears the resolved selection, the committed plan and any failure,
     * advances [OrganizeFlowState.generation], and resolves the selection again.
     */
    override fun restartPlanning() {
        resolveJob?.cancel()
        // A single transition publishes the reset together with the advanced generation.
        _state.update { current ->
            current.copy(
                phase = SelectionPhase.RESOLVING,
                items = emptyList(),
                missing = 0,
                unreadable = 0,
                committed = null,
                failure = null,
                generation = current.generation + 1,
            )
        }
        resolveJob = viewModelScope.launch { resolve(selection) }
    }

    private suspend fun resolve(selection: Set<MediaRef>) {
        // An empty selection goes straight to READY with no repository query and an empty item
        // list.
        if (selection.isEmpty()) {
            _state.update { it.copy(phase = SelectionPhase.READY) }
            return
        }
        try {
            // The repository work runs on ioDispatcher, and the state update after it runs back in
            // the calling coroutine.
            val resolution = withContext(ioDispatcher) { resolveSelection(repository, selection) }
            _state.update {
                it.copy(
                    phase = SelectionPhase.READY,
                    items = resolution.items,
                    missing = resolution.missing,
                    unreadable = resolution.unreadable,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation from ViewModel.onCleared must propagate; converting it into a
            // reported failure would swallow cancellation and corrupt structured concurrency.
            throw e
        } catch (e: SecurityException) {
            // Only SecurityException becomes FAILED with a permission message; other exceptions
            // are not caught here.
            _state.update {
                it.copy(
                    phase = SelectionPhase.FAILED,
                    failure = UiText.Res(R.string.organize_resolve_permission),
                )
            }
        }
    }

    fun setDestination(destination: Destination) {
        _state.update {
            // Setting the same destination again returns the same state, so an unchanged value
            // keeps the committed plan.
            if (it.destination == destination) it
            // A changed destination stales any derived plan:
            // the reviewed plan must be explicitly regenerated.
            else it.copy(destination = destination, committed = null)
        }
    }

    fun setPolicy(policy: ConflictPolicy) {
        _state.update {
            if (it.policy == policy) it else it.copy(policy = policy, committed = null)
        }
    }

    /** Exclusion changes stale a derived plan only when they CHANGE something. */
    fun setIncluded(ref: MediaRef, included: Boolean) {
        _state.update {
            // Re-including a ref that was never excluded, or excluding one twice, leaves the set
            // equal, so the state and any committed plan stay as they are.
            val next = if (included) it.excluded - ref else it.excluded + ref
            if (next == it.excluded) it else it.copy(excluded = next, committed = null)
        }
    }

    /** Commit the reviewed plan for Execute. */
    fun commitPlan(plan: OperationPlan, confirmed: Set<MediaRef>) {
        // Nothing here checks the plan against the current destination, policy or exclusions; any
        // later change to them clears it again.
        _state.update { it.copy(committed = CommittedPlan(plan, confirmed)) }
    }

    /**
     * Returns null until a plan is committed and again after any restart or changed edit.
     */
    override fun committed(): CommittedPlan? = _state.value.committed

    /**
     * associate keeps the last item when two share a ref.
     */
    override fun displayNames(): Map<MediaRef, String> =
        _state.value.items.associate { it.ref to it.displayName }
}

/**
 * Read the selected current-membership snapshot for [selection] and turn it into
 * a [Resolution].
 *
 * A `null` entry in the snapshot is an item that is no longer there and counts
 * as removed; a ref missing from the snapshot counts as unverifiable.
 *
 * If the snapshot call itself fails, each selected item is read individually,
 * so only an item that cannot be identified becomes unverifiable. Cancellation
 * and [SecurityException] propagate.
 */
suspend fun resolveSelection(repository: MediaRepository, selection: Set<MediaRef>): Resolution {
    // A null result means the batch call failed as a whole, which is different from an empty map;
    // empty means no selected ref got an answer.
    val snapshot: Map<MediaRef, MediaItem?>? = try {
        repository.snapshot(selection)
    } catch (e: CancellationException) {
        // Rethrown first so the broad Exception handler below cannot swallow coroutine
        // cancellation.
        throw e
    } catch (e: SecurityException) {
        // Propagated rather than counted as removed.
        throw e
    } catch (e: Exception) {
        // Whole-call failure. Read each item individually below, so only the
        // item that genuinely could not be identified becomes unverifiable.
        null
    }
    // Sized for the case where every selected item is still present.
    val found = ArrayList<MediaItem>(selection.size)
    var removed = 0
    var unverifiable = 0
    for (ref in selection) {
        val lookup = if (snapshot != null) {
            // Fast path: one snapshot answered for everyone.
            if (ref in snapshot) Lookup.Read(snapshot[ref]) else Lookup.Unreadable
        } else {
            // The snapshot call failed outright, so it is NOT saying anything
            // about whether the item still exists. Read each one individually:
            // an identifiable-but-gone item is removed, one that cannot even be
            // identified is unverifiable.
            readOne(repository, ref)
        }
        // found.add returns true, so the elvis branch runs only when the item is null, meaning it
        // is gone and counted as removed.
        when (lookup) {
            is Lookup.Read -> lookup.item?.let(found::add) ?: removed++
            Lookup.Unreadable -> unverifiable++
        }
    }
    // Case-insensitive name order, with ref id as the tiebreak, so the list order does not depend
    // on the Set's iteration order. For example, "b.mp4" and "A.mp4" come out as A, b.
    return Resolution(
        found.sortedWith(compareBy({ it.displayName.lowercase() }, { it.ref.id })),
        removed,
        unverifiable,
    )
}

/** Read one item from selected current membership, degrading to Unreadable. */
private suspend fun readOne(repository: MediaRepository, ref: MediaRef): Lookup =
    try {
        // A one-ref snapshot, so a failure here affects only this ref.
        val one = repository.snapshot(listOf(ref))
        if (ref in one) Lookup.Read(one[ref]) else Lookup.Unreadable
    } catch (e: CancellationException) {
        // Same order as above: cancellation and SecurityException are rethrown before the broad
        // catch.
        throw e
    } catch (e: SecurityException) {
        throw e // propagated rather than counted as removed
    } catch (e: Exception) {
        Lookup.Unreadable
    }
