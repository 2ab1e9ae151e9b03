/*
 * Holds the Folders screen state in one StateFlow and keeps it in step with media read access.
 * Every access change goes through applyAccess, which either starts a single change watcher and
 * refreshes, or cancels both jobs and clears loading. Each refresh cancels any running load and
 * launches a new one. The load fetches folders on the IO dispatcher and stores them as rows. The
 * query, kind and sort setters only recompute the visible list from the stored rows, without
 * reloading.
 */
package com.velmevio.mobile.ui.gallery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.domain.media.MediaFolder
import com.velmevio.mobile.domain.media.MediaRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.update

/**
 * Model state for the Folders root: device folders, filtered and ordered by the current query,
 * kind filter and sort.
 */
class FoldersViewModel(
    private val repository: MediaRepository,
    private val access: MediaAccessSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val _state = MutableStateFlow(FoldersUiState(access = access.current()))
    val state: StateFlow<FoldersUiState> = _state.asStateFlow()

    /**
     * Each refresh cancels this job before launching another, so a newer scan supersedes an older
     * one.
     */
    private var loadJob: Job? = null
    /**
     * Null means no watcher is running; applyAccess checks it so repeated grants, such as on every
     * resume, do not start a second collector.
     */
    private var watchJob: Job? = null

    init {
        // `applyAccess` kicks off the initial load + live watch when the initial access grants.
        applyAccess(_state.value.access)
    }

    fun permissionsToRequest(): Array<String> = access.permissionsToRequest()

    fun onPermissionResult(granted: Boolean, permanentlyDenied: Boolean) {
        var next = access.current()
        // The dialog result decides the state only while the platform still reports no read
        // access; for example, granted=false with permanentlyDenied=true gives PERMANENTLY_DENIED.
        if (!next.canRead) {
            next = if (permanentlyDenied && !granted) MediaAccess.PERMANENTLY_DENIED else MediaAccess.DENIED
        }
        applyAccess(next)
    }

    fun onResume() {
        val current = access.current()
        // Preserve a "permanently denied" answer while access is still unreadable; otherwise a
        // resume would downgrade the state to plain DENIED.
        val normalized =
            if (!current.canRead && _state.value.access == MediaAccess.PERMANENTLY_DENIED) {
                MediaAccess.PERMANENTLY_DENIED
            } else {
                current
            }
        applyAccess(normalized)
    }

    fun refresh() {
        // applyAccess stores the new access before calling this, so a fresh grant loads at once.
        if (!_state.value.access.canRead) return
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load() }
    }

    private fun applyAccess(next: MediaAccess) {
        _state.update { it.copy(access = next) }
        if (next.canRead) {
            if (watchJob == null) {
                watchJob = viewModelScope.launch {
                    // A burst of changes only needs the most recent refresh, not one rescan per
                    // delivered event.
                    repository.changes().conflate().collect { refresh() }
                }
            }
            refresh()
        } else {
            loadJob?.cancel()
            watchJob?.cancel()
            watchJob = null
            _state.update { it.copy(loading = false) }
        }
    }

    private suspend fun load() {
        _state.update { it.copy(loading = true, loadFailed = false) }
        try {
            val folders = withContext(ioDispatcher) { repository.folders() }
            // Rows get a case-insensitive path order, for example "A" before "b", as the base list
            // that rearranged then filters and sorts.
            val rows = folders.map { it.toRow() }.sortedBy { it.label.path.lowercase() }
            _state.update { it.copy(loading = false, folders = rows).rearranged() }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // The previous folders and visible rows are kept; only the failure flag changes.
            _state.update { it.copy(loading = false, loadFailed = true) }
        }
    }

    fun setQuery(query: String) = _state.update { it.rearranged(query = query) }

    fun setKind(kind: FolderKindFilter) = _state.update { it.rearranged(kind = kind) }

    fun setSort(sort: FolderSort) = _state.update { it.rearranged(sort = sort) }

    /**
     * Changes to folders, query, kind or sort come through here so visible is recomputed from the
     * full row list; omitted arguments keep their current values.
     */
    private fun FoldersUiState.rearranged(
        folders: List<FolderRow> = this.folders,
        query: String = this.query,
        kind: FolderKindFilter = this.kind,
        sort: FolderSort = this.sort,
    ) = copy(
        folders = folders,
        query = query,
        kind = kind,
        sort = sort,
        visible = folders.arranged(query, kind, sort),
    )

    private fun MediaFolder.toRow() = FolderRow(
        folder = folder,
        label = FolderLabel.of(folder),
        imageCount = imageCount,
        videoCount = videoCount,
        totalBytes = totalBytes,
        previews = previews,
        latestDateMs = latestDateMs,
    )
}
