package com.velmevio.mobile.ui.organize

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.DestinationRules
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Destination + conflict-policy screen logic.
 *
 * Loads the folder list, derives a [DestinationCheck] for whatever is typed, and continues only on a
 * validated destination. Confirming a destination stores it plus the policy on the shared
 * [OrganizeFlowViewModel].
 */
class DestinationViewModel(
    private val flow: OrganizeFlowViewModel,
    private val repository: MediaRepository,
    private val rules: DestinationRules = DestinationRules(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val folders = MutableStateFlow<FoldersLoad>(FoldersLoad.Loading)
    /**
     * Seeded from the shared flow, so reopening the screen shows the destination and policy
     * already chosen there.
     */
    private val typed = MutableStateFlow(flow.state.value.destination?.relativePath ?: "")
    private val policy = MutableStateFlow(flow.state.value.policy)
    private val newFolder = MutableStateFlow(NewFolderInput())

    val state: StateFlow<DestinationUiState> = combine(
        flow.state, folders, typed, policy, newFolder,
    ) { flowState, load, path, pol, newFolderInput ->
        val kinds = flowState.items.mapTo(HashSet()) { it.ref.kind }
        val loaded = load as? FoldersLoad.Loaded
        // Empty while folders are loading or failed, so a new folder then gets an empty parent and
        // an empty existing list.
        val options = loaded?.let { DestinationChecks.folderOptions(it.folders, kinds, rules) }.orEmpty()
        val newFolderEval = if (newFolderInput.open) {
            // The new folder nests under the typed path only when that path is one of the existing folders.
            val parent = options.firstOrNull { it.path == path }?.path.orEmpty()
            val existing = options.map { it.path }
            NewFolderRules.evaluate(parent, newFolderInput.name, kinds, rules, existing)
        } else {
            null
        }
        DestinationUiState(
            phase = flowState.phase,
            selectedCount = flowState.items.size,
            missing = flowState.missing,
            unreadable = flowState.unreadable,
            kinds = kinds,
            folders = load,
            options = options,
            typed = path,
            typedCheck = DestinationChecks.checkTyped(path, kinds, rules),
            policy = pol,
            allowedTopLevel = rules.allowedTopLevel,
            newFolder = newFolderEval,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, DestinationUiState())

    /**
     * Declared after folders and state, so both exist when the first load starts.
     */
    init {
        loadFolders()
    }

    /** (Re)load the folder list. */
    fun loadFolders() {
        // Set before launching, so a reload shows Loading again and the folder options drop until
        // the result arrives.
        folders.value = FoldersLoad.Loading
        viewModelScope.launch {
            try {
                val result = withContext(ioDispatcher) { repository.folders() }
                folders.value = FoldersLoad.Loaded(result)
            } catch (cancellation: CancellationException) {
                // Rethrown so that cancelling viewModelScope ends the load instead of reporting
                // FoldersLoad.Failed.
                throw cancellation
            } catch (_: Exception) {
                folders.value = FoldersLoad.Failed
            }
        }
    }

    /** Retry after a failed folder load: loads the folder list again. */
    fun retryFolders() = loadFolders()

    fun setTyped(text: String) {
        typed.value = text
    }

    /** Fill the typed destination from a picked folder option, if that option is allowed. */
    fun pickFolder(option: FolderOption) {
        // A disallowed option leaves the typed text unchanged.
        if (option.allowed) typed.value = option.path
    }

    fun setPolicy(value: ConflictPolicy) {
        policy.value = value
    }

    /**
     * When the typed destination is valid and the screen can continue, records it (and the policy) on
     * the flow. Returns true when the flow advanced; false otherwise.
     */
    fun confirmDestination(): Boolean {
        val current = state.value
        // Both checks read the combined snapshot. An invalid typed path, or a screen that cannot
        // continue, leaves the flow untouched.
        val valid = current.typedCheck as? DestinationCheck.Valid ?: return false
        if (!current.canContinue) return false
        flow.setDestination(valid.destination)
        flow.setPolicy(current.policy)
        return true
    }

    /** Open the inline "Create folder" panel. */
    fun openNewFolder() {
        // Keeps any name already typed; only closeNewFolder clears it.
        newFolder.update { it.copy(open = true) }
    }

    /** Close the inline "Create folder" panel and clear its name. */
    fun closeNewFolder() {
        newFolder.value = NewFolderInput()
    }

    /** Update the inline create-folder name field. */
    fun setNewFolderName(text: String) {
        newFolder.update { it.copy(name = text) }
    }

    /**
     * Create-folder-and-continue. Only allowed when the evaluated new folder is valid: it fills the
     * typed destination with the new path and records the destination and the current policy on the
     * flow. Returns true when it advanced.
     */
    fun createFolderAndContinue(): Boolean {
        val eval = state.value.newFolder ?: return false
        if (!eval.canCreate) return false
        val valid = eval.check as? DestinationCheck.Valid ?: return false
        val path = eval.path ?: return false
        flow.setDestination(valid.destination)
        flow.setPolicy(policy.value)
        // The typed path follows the created folder, and the panel resets to closed with an empty
        // name.
        typed.value = path
        newFolder.value = NewFolderInput()
        return true
    }
}
