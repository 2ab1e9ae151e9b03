/*
 * Asks the view model to start removing its desktop; what happens next is up to the view model.
 */
package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.connect.domain.models.PairedDesktop

internal class RequestRemovalAction(
    private val viewModel: SelectDesktopViewModel,
    private val desktop: PairedDesktop,
) : () -> Unit {
    override fun invoke() {
        viewModel.requestRemoval(desktop)
    }
}
