/*
 * Wraps the view model's read retry as a no-argument callback.
 */
package com.velmevio.mobile.ui.profiles

private class ProfileRunRetryAction(private val viewModel: ProfileRunViewModel) : () -> Unit {
    override fun invoke() = viewModel.retryRead()
}
