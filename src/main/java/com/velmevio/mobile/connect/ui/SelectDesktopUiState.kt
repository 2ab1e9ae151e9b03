/*
 * Holds the selectable-desktop screen's data: discovered desktops, manual-entry fields, probing
 * and pairing flags, messages, and desktops just paired or pending removal.
 */
package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop
import com.velmevio.mobile.connect.domain.models.PairedDesktop

/**
 * Every field has a default, so a no-argument instance is an empty, idle screen with no dialog or
 * error.
 */
data class SelectDesktopUiState(
    val discoveredDesktops: List<DiscoveredDesktop> = emptyList(),
    val isDiscovering: Boolean = false,
    val showManualDialog: Boolean = false,
    val manualEndpoint: String = "",
    val manualCode: String = "",
    val probedFingerprint: String? = null,
    val isProbingCert: Boolean = false,
    val isPairing: Boolean = false,
    val pairingMessage: String? = null,
    val errorMessage: String? = null,
    val pairedSuccessDesktop: PairedDesktop? = null,
    val pendingRemoval: PairedDesktop? = null,
)
