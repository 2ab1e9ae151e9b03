/*
 * Exposes the view model's addExamples call as a reusable no-argument callback.
 */
package com.velmevio.mobile.ui.profiles

internal class AddExamplesEmptyAction(private val receiver: ProfilesViewModel) : () -> Unit {

    override fun invoke() {
        receiver.addExamples()
    }
}
