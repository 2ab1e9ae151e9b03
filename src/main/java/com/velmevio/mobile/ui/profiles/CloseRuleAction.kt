/*
 * Wraps the view model's closeRule call as a no-argument function object.
 */
package com.velmevio.mobile.ui.profiles

internal class CloseRuleAction(
    private val viewModel: ProfileEditorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeRule()
    }
}
