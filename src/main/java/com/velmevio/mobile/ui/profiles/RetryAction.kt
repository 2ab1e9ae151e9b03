/*
 * Wraps the view model's retry call as a no-argument callback object.
 */
package com.velmevio.mobile.ui.profiles

internal class RetryAction(private val receiver: ProfilesViewModel) : () -> Unit {

    override fun invoke() {
        receiver.retry()
    }
}
