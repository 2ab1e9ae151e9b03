/*
 * Callable wrapper forwarding a history entry id to the view model's open.
 */
package com.velmevio.mobile.ui.organize

internal class OpenAction(private val vm: HistoryViewModel) : (String) -> Unit {
    override fun invoke(id: String) = vm.open(id)
}
