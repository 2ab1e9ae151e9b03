/*
 * Adapts a one-argument selection callback into a no-argument click handler bound to one desktop.
 */
package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.connect.domain.models.PairedDesktop

internal class SelectDesktopAction(
    private val onDesktopSelected: (PairedDesktop) -> Unit,
    private val desktop: PairedDesktop,
) : () -> Unit {
    override fun invoke() {
        onDesktopSelected(desktop)
    }
}
