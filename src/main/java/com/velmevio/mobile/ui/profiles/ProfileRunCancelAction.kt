/*
 * Wraps the view model's cancel call as a no-argument callback for the UI.
 */
package com.velmevio.mobile.ui.profiles

/** Отмена run'а: вызывает [ProfileRunViewModel.cancel]. */
private class ProfileRunCancelAction(private val viewModel: ProfileRunViewModel) : () -> Unit {
    override fun invoke() = viewModel.cancel()
}
