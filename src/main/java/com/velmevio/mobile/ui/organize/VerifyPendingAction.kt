/*
 * No-argument callable that starts the view model's verify-pending reconcile pass.
 */
package com.velmevio.mobile.ui.organize

internal class VerifyPendingAction(private val vm: HistoryViewModel) : () -> Unit {
    override fun invoke() = vm.verifyPending()
}
