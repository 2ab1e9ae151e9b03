package com.velmevio.mobile.connect.ui

/**
 * Sealed, so every when over it must handle each case.
 */
sealed interface AfterPairing {
    data class Notice(val desktopName: String) : AfterPairing
    data object OpenPrepare : AfterPairing
}
