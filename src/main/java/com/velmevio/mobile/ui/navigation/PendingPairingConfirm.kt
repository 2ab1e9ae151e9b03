package com.velmevio.mobile.ui.navigation

import com.velmevio.mobile.connect.deeplink.PendingPairingLink

/** Confirma o pareamento pendente via lambda produzida por referência. */
internal class PendingPairingConfirm(
    private val receiver: PendingPairingLink,
) : () -> Unit {
    /**
     * Every invocation confirms through the same held link instance.
     */
    override fun invoke() = receiver.confirm()
}
