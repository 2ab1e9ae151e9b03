/*
 * Wraps the view model's save call as a no-argument function object.
 */
package com.velmevio.mobile.ui.profiles

internal class SaveAction(
    private val viewModel: ProfileEditorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.save()
    }
}
