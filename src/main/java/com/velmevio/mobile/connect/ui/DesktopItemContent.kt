/*
 * Renders one row of a lazy list of paired desktops, choosing the card by the management flag
 * fixed at construction. Each card gets click handlers wrapped in remembered action objects, so
 * recomposition reuses the same callback instance while its inputs stay equal.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.velmevio.mobile.connect.domain.DesktopReachability
import com.velmevio.mobile.connect.domain.models.PairedDesktop

// List item for a paired desktop: a managed card in management mode, a selectable card otherwise.
internal class DesktopItemContent(
    private val items: List<PairedDesktop>,
    private val managementMode: Boolean,
    private val viewModel: SelectDesktopViewModel,
    private val onDesktopSelected: (PairedDesktop) -> Unit,
    private val reachabilityState: State<Map<String, DesktopReachability>>,
    private val desktopToRename: MutableState<PairedDesktop?>
) {
  /**
   * The scope parameter matches the lazy list item signature.
   */
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
      // The index must lie within items, or the list lookup throws.
      val desktop = items[index]
      if (managementMode) {
        // Reading the state here makes this row recompose when the map changes; a desktop missing
        // from the map shows as UNKNOWN.
        val reachability = reachabilityState.value[desktop.desktopId] ?: DesktopReachability.UNKNOWN
        val onRename = remember(desktop) { RenameDesktopAction(desktop, desktopToRename) }
        // Keyed on both the view model and the desktop, so a change to either builds a new removal
        // action.
        val onRemove = remember(viewModel, desktop) { RequestRemovalAction(viewModel, desktop) }
        ManagedDesktopCard(desktop, reachability, onRename, onRemove)
      } else {
        val onClick = remember(onDesktopSelected, desktop) { SelectDesktopAction(onDesktopSelected, desktop) }
        PairedDesktopCard(desktop, onClick)
      }
  }
}
