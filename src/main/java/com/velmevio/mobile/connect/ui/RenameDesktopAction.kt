/*
 * Marks its desktop for renaming by writing it into shared mutable state, which recomposes any
 * readers.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.runtime.MutableState
import com.velmevio.mobile.connect.domain.models.PairedDesktop

internal class RenameDesktopAction(
    private val desktop: PairedDesktop,
    private val desktopToRename: MutableState<PairedDesktop?>,
) : () -> Unit {
    override fun invoke() {
        desktopToRename.value = desktop
    }
}
