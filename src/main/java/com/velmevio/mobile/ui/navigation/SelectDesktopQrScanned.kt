package com.velmevio.mobile.ui.navigation

import com.velmevio.mobile.connect.ui.SelectDesktopViewModel

/** Encaminha a leitura do QR via lambda produzida por referência. */
internal class SelectDesktopQrScanned(
    private val receiver: SelectDesktopViewModel,
) : (String) -> Unit {
    /**
     * The scanned text reaches onQrScanned unchanged, even when empty.
     */
    override fun invoke(qrValue: String) = receiver.onQrScanned(qrValue)
}
