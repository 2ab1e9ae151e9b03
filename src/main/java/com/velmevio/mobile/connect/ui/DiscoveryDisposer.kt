/*
 * Returned from a disposable effect, this stops discovery when the effect leaves composition.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.runtime.DisposableEffectResult

internal class DiscoveryDisposer(
    private val viewModel: SelectDesktopViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopDiscovery()
    }
}
