package com.velmevio.mobile.ui.trash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.domain.media.DeleteOutcome
import com.velmevio.mobile.domain.media.MediaDeleter
import com.velmevio.mobile.domain.media.TrashedMedia
import com.velmevio.mobile.domain.media.TrashedMediaSource
import com.velmevio.mobile.ui.gallery.MediaAccessSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Lists originals the system trash holds, and permanently empties a confirmed subset of it.
 */
class TrashViewModel(
    private val source: TrashedMediaSource,
    private val deleter: MediaDeleter,
    private val access: MediaAccessSource,
) : ViewModel() {
    private val state = MutableStateFlow(TrashUiState())
    val uiState: StateFlow<TrashUiState> = state.asStateFlow()

    private var loadJob: Job? = null

    fun refresh() {
        // While deleting, refresh is ignored, because the delete coroutine reloads when it
        // finishes.
        if (state.value.isDeleting) return
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load() }
    }

    fun askEmpty() {
        // Snapshots the items on screen, which is exactly what confirmEmpty rechecks.
        state.update { s -> if (s.canEmpty) s.copy(confirming = s.items, notice = null) else s }
    }

    fun dismissConfirmation() {
        state.update { it.copy(confirming = null) }
    }

    fun confirmEmpty() {
        val shown = state.value.confirming ?: return
        if (state.value.isDeleting) return
        // Stops an in-flight load so it cannot overwrite state while deleting. The reload after
        // deleting is not tracked in loadJob.
        loadJob?.cancel()
        state.update { it.copy(confirming = null, isDeleting = true, notice = null) }
        viewModelScope.launch {
            try {
                val notice = empty(shown)
                // Reloads before posting the notice. load never clears notice, so the notice
                // survives.
                load()
                state.update { it.copy(notice = notice) }
            } finally {
                // Clears isDeleting even when cancelled.
                state.update { it.copy(isDeleting = false) }
            }
        }
    }

    /**
     * Re-resolves every item it is about to delete against the live trash before touching anything.
     *
     * An item is deleted only if it is still present with the same size as the one shown; if
     * nothing is left that matches, nothing is deleted.
     */
    private suspend fun empty(shown: List<TrashedMedia>): TrashNotice {
        // If the recheck cannot read the trash, nothing is deleted.
        val current = try {
            source.list()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            return TrashNotice.RecheckFailed
        }
        val live = current.associateBy { it.ref }
        // Only items still present by ref with an unchanged size are deleted. For example, if 3
        // were shown, one is gone and one was resized, then 1 is deleted.
        val stillAgreed = shown
            .filter { old -> live[old.ref]?.sizeBytes == old.sizeBytes }
            .map { it.ref }
        if (stillAgreed.isEmpty()) return TrashNotice.NothingLeft

        val outcome = try {
            deleter.delete(stillAgreed)
        } catch (cancelled: CancellationException) {
            // Cancellation is not a deletion failure and must not be reported as one.
            throw cancelled
        } catch (e: Exception) {
            return TrashNotice.Failed(e.message.orEmpty())
        }

        return when (outcome) {
            is DeleteOutcome.Deleted -> TrashNotice.Emptied(outcome.refs.size)
            DeleteOutcome.Denied -> TrashNotice.Denied
            is DeleteOutcome.Failed -> TrashNotice.Failed(outcome.message)
        }
    }

    private suspend fun load() {
        val grant = access.current()
        if (!grant.canRead) {
            // No read access is not a load failure. Any pending confirmation is dropped with the
            // items.
            state.update { it.copy(access = grant, isLoading = false, items = emptyList(), loadFailed = false, confirming = null) }
            return
        }

        state.update { it.copy(access = grant, isLoading = true) }
        try {
            val items = source.list()
            state.update { it.copy(items = items, isLoading = false, loadFailed = false) }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown rather than reported as a failed load.
            throw cancelled
        } catch (_: Exception) {
            // A failed read is flagged as such, not shown as an empty trash.
            state.update {
                // Drops any pending confirmation so it cannot target a list that failed to load.
                it.copy(items = emptyList(), isLoading = false, loadFailed = true, confirming = null)
            }
        }
    }
}
