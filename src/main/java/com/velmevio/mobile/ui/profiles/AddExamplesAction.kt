/*
 * Wraps the view model's addExamples call as a no-argument callback object.
 */
package com.velmevio.mobile.ui.profiles

internal class AddExamplesAction(private val receiver: ProfilesViewModel) : () -> Unit {

    override fun invoke() {
        receiver.addExamples()
    }
}
