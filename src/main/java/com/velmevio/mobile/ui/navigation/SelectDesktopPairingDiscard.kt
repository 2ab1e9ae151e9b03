package com.velmevio.mobile.ui.navigation

import com.velmevio.mobile.connect.deeplink.PendingPairingLink

/** Descarta o pareamento pendente a partir da tela de seleção de desktop. */
internal class SelectDesktopPairingDiscard(
    private val receiver: PendingPairingLink,
) : () -> Unit {
    /**
     * Every invocation discards through the same held link instance.
     */
    override fun invoke() = receiver.discard()
}
