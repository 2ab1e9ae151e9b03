/*
 * Clears the view model's error when invoked, as a reusable callback.
 */
package com.velmevio.mobile.connect.ui

internal class ClearErrorAction(
    private val viewModel: SelectDesktopViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
