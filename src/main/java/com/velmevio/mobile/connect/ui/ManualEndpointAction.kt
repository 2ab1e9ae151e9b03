/*
 * Opens the manual endpoint dialog, then prefills it from a discovered desktop.
 */
package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop

internal class ManualEndpointAction(
    private val viewModel: SelectDesktopViewModel,
    private val discovered: DiscoveredDesktop,
) : () -> Unit {
    override fun invoke() {
        viewModel.openManualDialog()
        // For example, host desk.local with port 5000 gives "desk.local:5000".
        viewModel.updateManualEndpoint("${discovered.host}:${discovered.port}")
    }
}
