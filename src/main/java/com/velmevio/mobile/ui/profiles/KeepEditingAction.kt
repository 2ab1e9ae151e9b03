/*
 * Wraps the view model's keepEditing call as a no-argument function object.
 */
package com.velmevio.mobile.ui.profiles

internal class KeepEditingAction(
    private val viewModel: ProfileEditorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.keepEditing()
    }
}
