package com.velmevio.mobile.ui.navigation

import com.velmevio.mobile.connect.deeplink.PendingPairingLink

/** Descarta o pareamento pendente via lambda produzida por referência. */
internal class PendingPairingDiscard(
    private val receiver: PendingPairingLink,
) : () -> Unit {
    /**
     * Every invocation discards through the same held link instance.
     */
    override fun invoke() = receiver.discard()
}
