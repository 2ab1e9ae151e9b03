/*
 * Opens the manual endpoint dialog through the view model when invoked.
 */
package com.velmevio.mobile.connect.ui

internal class OpenManualDialogAction(
    private val viewModel: SelectDesktopViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openManualDialog()
    }
}
