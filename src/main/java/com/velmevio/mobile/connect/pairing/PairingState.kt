/*
 * Sealed set of pairing states, from idle through probing, manual fingerprint confirmation,
 * starting and awaiting approval, to paired or failed, so an exhaustive when over it needs no else
 * branch.
 */
package com.velmevio.mobile.connect.pairing

import com.velmevio.mobile.connect.security.ProbedCertificate

sealed interface PairingState {
    data object Idle : PairingState
    data class Probing(val endpoint: String) : PairingState
    data class ManualFingerprintConfirmation(val probedCert: ProbedCertificate) : PairingState
    data class Starting(val desktopName: String) : PairingState
    /**
     * Unless given, attempt starts at 1.
     */
    data class AwaitingApproval(val desktopName: String, val requestId: String, val attempt: Int = 1) : PairingState
    data class Paired(val desktopId: String, val desktopName: String) : PairingState
    data class Failed(val message: String, val code: String? = null) : PairingState
}
