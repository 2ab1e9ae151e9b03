/*
 * Wraps the view model's addRuleCondition call as a no-argument function object.
 */
package com.velmevio.mobile.ui.profiles

internal class AddRuleConditionAction(
    private val viewModel: ProfileEditorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.addRuleCondition()
    }
}
