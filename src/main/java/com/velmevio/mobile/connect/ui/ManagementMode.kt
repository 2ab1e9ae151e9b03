package com.velmevio.mobile.connect.ui

/**
 * What happens after a new desktop is paired.
 *
 * - [OpenPrepare]: continue to the Prepare screen.
 * - [Notice]: management-mode pairing; show a notice naming [desktopName].
 */
sealed interface AfterPairing {
    /**
     * Ordinary pairing: continue to Prepare.
     */
    data object OpenPrepare : AfterPairing
    /**
     * Management-mode pairing: stay put and show a notice naming the desktop.
     */
    data class Notice(val desktopName: String) : AfterPairing
}

/** Routes [managementMode] to the post-pair action. */
fun afterPairing(managementMode: Boolean, desktopName: String): AfterPairing =
    if (managementMode) AfterPairing.Notice(desktopName) else AfterPairing.OpenPrepare
