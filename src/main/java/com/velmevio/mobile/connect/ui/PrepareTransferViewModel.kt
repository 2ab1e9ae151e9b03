/*
 * Prepares a transfer of the selected media to one paired desktop and publishes every step as one
 * state flow. Construction runs loadData, which looks up the desktop, totals the media sizes, then
 * asks the coordinator for import profiles. startTransfer acts only once a desktop and a profile
 * are in state, then stages the transfer and starts the service.
 */
package com.velmevio.mobile.connect.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.connect.persistence.PairedDesktopRepository
import com.velmevio.mobile.connect.transfer.ConnectTransferService
import com.velmevio.mobile.connect.transfer.TransferCoordinator
import com.velmevio.mobile.data.media.MediaStoreRepository
import com.velmevio.mobile.domain.media.MediaRef
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PrepareTransferViewModel(
    val desktopId: String,
    val selectedRefs: Set<MediaRef>,
    private val pairedDesktopRepository: PairedDesktopRepository,
    private val mediaRepository: MediaStoreRepository,
    private val transferCoordinator: TransferCoordinator
) : ViewModel() {

    /**
     * Every write copies the current value, so fields set by earlier steps survive later updates.
     */
    private val _uiState = MutableStateFlow(PrepareTransferUiState())
    val uiState: StateFlow<PrepareTransferUiState> = _uiState.asStateFlow()

    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            // When no desktop matches, only the error is set and desktop stays null, so
            // startTransfer does nothing.
            val desktop = pairedDesktopRepository.getPairedDesktop(desktopId)
            if (desktop == null) {
                _uiState.value = _uiState.value.copy(errorMessage = "Computador não encontrado.")
                return@launch
            }

            // Medir tamanho total
            val snapshot = mediaRepository.snapshot(selectedRefs)
            // Refs with a null snapshot entry are left out of both counts; three refs, one of them
            // null and the others sized 100 and 200, give 2 files and 300 bytes.
            val items = snapshot.values.filterNotNull()
            val totalBytes = items.sumOf { it.sizeBytes }

            // Clears any earlier error so a repeated loadData starts clean; the profile request
            // below preselects the first profile, or none for an empty list, which keeps
            // startTransfer blocked.
            _uiState.value = _uiState.value.copy(
                desktop = desktop, 
                totalFiles = items.size, 
                totalBytes = totalBytes,
                isLoadingProfiles = true,
                errorMessage = null
            )

            // Solicitar perfis
            transferCoordinator.getAvailableProfiles(desktop)
                .onSuccess { profiles ->
                    _uiState.value = _uiState.value.copy(
                        profiles = profiles, 
                        isLoadingProfiles = false, 
                        selectedProfileId = profiles.firstOrNull()?.id 
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoadingProfiles = false, 
                        errorMessage = error.message ?: "Não foi possível carregar os perfis de importação."
                    )
                }
        }
    }

    fun selectProfile(profileId: String) {
        _uiState.value = _uiState.value.copy(selectedProfileId = profileId)
    }

    fun startTransfer(context: Context) {
        // Returns silently until loading has set both a desktop and a selected profile.
        val desktop = _uiState.value.desktop ?: return
        val profileId = _uiState.value.selectedProfileId ?: return

        transferCoordinator.stageTransfer(desktop, selectedRefs, profileId)
        ConnectTransferService.start(context)
        _uiState.value = _uiState.value.copy(isTransferStarted = true)
    }
}
