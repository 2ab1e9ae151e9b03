package com.velmevio.mobile.connect.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.connect.discovery.DesktopDiscovery
import com.velmevio.mobile.connect.domain.ConnectHomeSummary
import com.velmevio.mobile.connect.domain.ConnectHomeSummaryResolver
import com.velmevio.mobile.connect.persistence.PairedDesktopRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel for the desktop card ([com.velmevio.mobile.connect.domain.ConnectHomeSummary]). Drives
 * desktop discovery based on that screen's visibility so an online desktop surfaces while the
 * screen is shown.
 */
class ConnectHomeViewModel(
    pairedDesktopRepository: PairedDesktopRepository,
    private val desktopDiscovery: DesktopDiscovery,
) : ViewModel() {

    /**
     * Card summary this screen renders; defaults to [com.velmevio.mobile.connect.domain.ConnectHomeSummary.NoDesktop] until the
     * first combine emits.
     */
    val summary: StateFlow<ConnectHomeSummary> =
        combine(
            pairedDesktopRepository.pairedDesktops,
            desktopDiscovery.discoveredDesktops,
            desktopDiscovery.isDiscovering,
        ) { paired, discovered, discovering ->
            ConnectHomeSummaryResolver.resolve(paired, discovered, discovering)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ConnectHomeSummary.NoDesktop)

    /**
     * Tracks whether this ViewModel started discovery, so it only ever stops what it started and
     * never issues a second start.
     */
    private var discoveryRequested = false

    /**
     * Call when this screen becomes visible, passing whether a desktop is paired. Begins
     * discovery only when there IS a desktop (no pairing ⇒ no discovery); idempotent across
     * repeated calls.
     */
    fun onHomeVisible(hasPaired: Boolean) {
        if (hasPaired && !discoveryRequested) {
            // Set before starting, so another visible call while discovery runs skips the start.
            discoveryRequested = true
            desktopDiscovery.startDiscovery()
        } else if (!hasPaired && discoveryRequested) {
            // The last paired desktop was removed while the screen is still shown; stop discovery now.
            onHomeHidden()
        }
    }

    /** Call when this screen is hidden. Stops discovery if this ViewModel started it and clears
     *  the requested flag so a later visible call starts it again. */
    fun onHomeHidden() {
        // Without a matching start this returns, so repeated hidden calls never stop discovery
        // twice.
        if (discoveryRequested) {
            discoveryRequested = false
            desktopDiscovery.stopDiscovery()
        }
    }

    /**
     * Stops discovery when the ViewModel is destroyed without a final hidden call, so it does not
     * outlive the screen.
     */
    override fun onCleared() {
        onHomeHidden()
    }
}
