/*
 * Backs the desktop-selection screen: it exposes the stored paired desktops, a reachability value
 * for each of them, and one UI state that merges discovery results, pairing progress, dialog
 * fields and removal flags. Two coroutines started in init copy discovered desktops into that
 * state and turn each PairingState from the pairing manager into flags and messages, so pairing
 * calls mostly just start work on the manager. Manual pairing runs in order: open the dialog,
 * which resets the manager, then probe the endpoint, then confirm. Removal takes two steps, and
 * repository errors during removal or rename are reported through errorMessage.
 */
package com.velmevio.mobile.connect.ui

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.connect.discovery.DesktopDiscovery
import com.velmevio.mobile.connect.domain.DesktopReachability
import com.velmevio.mobile.connect.domain.DesktopReachabilityResolver
import com.velmevio.mobile.connect.domain.QrCodeParser
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.domain.models.QrPairingData
import com.velmevio.mobile.connect.pairing.ConnectPairingManager
import com.velmevio.mobile.connect.pairing.PairingState
import com.velmevio.mobile.connect.persistence.PairedDesktopRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SelectDesktopViewModel(
    private val pairedDesktopRepository: PairedDesktopRepository,
    private val desktopDiscovery: DesktopDiscovery,
    private val pairingManager: ConnectPairingManager
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the repository flow collected for five seconds after the last
     * subscriber leaves, so a short screen recreation does not restart it; until the repository
     * emits, collectors see an empty list.
     */
    val pairedDesktops = pairedDesktopRepository.pairedDesktops.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Reachabilidade atual de cada computador pareado, para a tela de escolha. */
    val reachability: StateFlow<Map<String, DesktopReachability>> =
        combine(
            pairedDesktopRepository.pairedDesktops,
            desktopDiscovery.discoveredDesktops,
            desktopDiscovery.isDiscovering
        ) { desktops, discovered, isDiscovering ->
            desktops.associate { it.desktopId to DesktopReachabilityResolver.resolve(it.desktopId, discovered, isDiscovering) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /**
     * Written both by the init collectors and by the public methods; every write copies the
     * current value, so fields a step does not name keep their previous values.
     */
    private val _uiState = MutableStateFlow(SelectDesktopUiState())
    val uiState: StateFlow<SelectDesktopUiState> = _uiState.asStateFlow()

    init {
        // Only the discovered list is copied here; the isDiscovering field of this state is set by
        // startDiscovery and stopDiscovery, not by desktopDiscovery.isDiscovering, which only
        // feeds reachability.
        viewModelScope.launch {
            desktopDiscovery.discoveredDesktops.collect { desktops ->
                _uiState.value = _uiState.value.copy(discoveredDesktops = desktops)
            }
        }
        // Mapeia o estado do pairingManager para o estado de UI
        viewModelScope.launch {
            // Idle clears both progress flags and the pairing message but keeps errorMessage and
            // probedFingerprint, so a reset does not hide an error already on screen.
            pairingManager.state.collect { state ->
                when (state) {
                    is PairingState.Idle -> {
                        _uiState.value = _uiState.value.copy(isProbingCert = false, isPairing = false, pairingMessage = null)
                    }
                    is PairingState.Probing -> {
                        // Clearing errorMessage here means a retried probe does not keep showing
                        // the previous failure.
                        _uiState.value = _uiState.value.copy(isProbingCert = true, errorMessage = null)
                    }
                    is PairingState.ManualFingerprintConfirmation -> {
                        // Ends the probe spinner and exposes the fingerprint for the user to
                        // compare before calling confirmManualPairing; isPairing is left as it
                        // was.
                        _uiState.value = _uiState.value.copy(
                            isProbingCert = false,
                            probedFingerprint = state.probedCert.readableFingerprint
                        )
                    }
                    is PairingState.Starting -> {
                        _uiState.value = _uiState.value.copy(
                            isPairing = true,
                            pairingMessage = "Iniciando pareamento…",
                            errorMessage = null
                        )
                    }
                    is PairingState.AwaitingApproval -> {
                        _uiState.value = _uiState.value.copy(
                            isPairing = true,
                            pairingMessage = "Aguardando aprovação no computador (${state.desktopName})…"
                        )
                    }
                    is PairingState.Paired -> {
                        // The desktop is looked up again by the id from the state and kept in
                        // pairedSuccessDesktop until clearSuccess removes it.
                        val desktop = pairedDesktopRepository.getPairedDesktop(state.desktopId)
                        _uiState.value = _uiState.value.copy(
                            isPairing = false,
                            pairingMessage = null,
                            pairedSuccessDesktop = desktop
                        )
                    }
                    is PairingState.Failed -> {
                        _uiState.value = _uiState.value.copy(
                            isProbingCert = false,
                            isPairing = false,
                            pairingMessage = null,
                            errorMessage = state.message
                        )
                    }
                }
            }
        }
    }

    fun startDiscovery() {
        desktopDiscovery.startDiscovery()
        // The flag is set right after the call, whether or not discovery actually started.
        _uiState.value = _uiState.value.copy(isDiscovering = true)
    }

    fun stopDiscovery() {
        desktopDiscovery.stopDiscovery()
        _uiState.value = _uiState.value.copy(isDiscovering = false)
    }

    fun onQrScanned(rawQr: String) {
        // On success the pairing runs in a coroutine and its progress reaches the screen only
        // through the state collector; on a parse failure the manager is never called.
        QrCodeParser.parse(rawQr).fold(
            onSuccess = { qrData: QrPairingData ->
                val deviceId = "android_${Build.ID ?: "device"}"
                val deviceName = Build.MODEL ?: "Android"
                viewModelScope.launch {
                    pairingManager.pairWithQr(qrData, deviceId, deviceName)
                }
            },
            onFailure = {
                _uiState.value = _uiState.value.copy(errorMessage = "Código QR inválido ou com formato não suportado.")
            }
        )
    }

    fun openManualDialog() {
        // Resetting the manager and blanking endpoint, code and fingerprint keeps an earlier
        // attempt from showing in the new dialog.
        pairingManager.reset()
        _uiState.value = _uiState.value.copy(showManualDialog = true, manualEndpoint = "", manualCode = "", probedFingerprint = null, errorMessage = null)
    }

    fun closeManualDialog() {
        pairingManager.reset()
        _uiState.value = _uiState.value.copy(showManualDialog = false)
    }

    fun updateManualEndpoint(endpoint: String) {
        _uiState.value = _uiState.value.copy(manualEndpoint = endpoint)
    }

    fun updateManualCode(code: String) {
        _uiState.value = _uiState.value.copy(manualCode = code)
    }

    fun probeCertificate(endpoint: String) {
        val parts = endpoint.split(":")
        val host = parts[0].trim()
        val port = parts.getOrNull(1)?.toIntOrNull() ?: 50_200
        
        viewModelScope.launch {
            pairingManager.probeManual(host, port)
        }
    }

    fun confirmManualPairing(endpoint: String, code: String) {
        // Reads the manager's own state, not uiState, so confirming does nothing unless a probe
        // has left a certificate waiting for confirmation.
        val state = pairingManager.state.value
        if (state !is PairingState.ManualFingerprintConfirmation) return

        val cert = state.probedCert
        // Built the same way as in onQrScanned, with "device" and "Android" as fallbacks when
        // Build.ID or Build.MODEL is null.
        val deviceId = "android_${Build.ID ?: "device"}"
        val deviceName = Build.MODEL ?: "Android"

        // The dialog closes before pairing starts; from here on, progress appears as the Starting
        // and AwaitingApproval messages.
        _uiState.value = _uiState.value.copy(showManualDialog = false)
        
        viewModelScope.launch {
            pairingManager.confirmManualPairing(cert, code, deviceId, deviceName)
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /** Limpa o computador do último pareamento concluído com sucesso. */
    fun clearSuccess() {
        // The manager is the app's one: left Paired, the next screen would take the same success again.
        pairingManager.reset()
        _uiState.value = _uiState.value.copy(pairedSuccessDesktop = null)
    }

    /** Inicia a confirmação de remoção — não remove nada ainda. */
    fun requestRemoval(desktop: PairedDesktop) {
        // Only records the target; the repository is not touched until confirmRemoval.
        _uiState.value = _uiState.value.copy(pendingRemoval = desktop)
    }

    fun cancelRemoval() {
        _uiState.value = _uiState.value.copy(pendingRemoval = null)
    }

    /**
     * Confirma e executa a remoção. Se a remoção nunca for confirmada,
     * o pareamento permanece intacto (garantido estruturalmente: nada altera o
     * repositório antes daqui).
     */
    fun confirmRemoval() {
        // With nothing pending it returns, so a second confirm does nothing; pendingRemoval is
        // cleared before the coroutine starts, so the confirmation closes at once.
        val target = _uiState.value.pendingRemoval ?: return
        _uiState.value = _uiState.value.copy(pendingRemoval = null)
        viewModelScope.launch {
            try {
                // Any exception from the repository becomes an errorMessage instead of ending the
                // coroutine; the desktop is already out of pendingRemoval by then.
                pairedDesktopRepository.removePairedDesktop(target.desktopId)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(errorMessage = "Não foi possível remover o pareamento. Tente novamente.")
            }
        }
    }

    /**
     * Renomeia a identificação local. Falha segura: mantém o nome
     * anterior se o nome novo for vazio ou a escrita falhar.
     */
    fun renameDesktop(desktop: PairedDesktop, newName: String) {
        // "  Office  " is stored as "Office"; a blank or whitespace-only name returns here with no
        // error message and no repository call.
        val cleaned = newName.trim()
        if (cleaned.isEmpty()) return
        viewModelScope.launch {
            try {
                pairedDesktopRepository.renameDesktop(desktop.desktopId, cleaned)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(errorMessage = "Não foi possível renomear o computador. Tente novamente.")
            }
        }
    }
}
