package com.velmevio.mobile.ui.organize

/**
 * Path field `onValueChange`: forwards the text to [DestinationViewModel.setTyped].
 */
internal class SetTypedAction(private val viewModel: DestinationViewModel) : (String) -> Unit {
    /**
     * Passes the whole field text on every change, untrimmed and unvalidated.
     */
    override fun invoke(typed: String) = viewModel.setTyped(typed)
}
