package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop

// List item for a desktop found by discovery; clicking it prefills the manual endpoint dialog.
internal class DiscoveredItemContent(
    private val items: List<DiscoveredDesktop>,
    private val viewModel: SelectDesktopViewModel
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
      // The index must be valid for this same list, or this throws.
      val discovered = items[index]
      // changed compares the desktop by equality, so an equal rediscovered desktop keeps its
      // existing click handler.
      val onClick = remember(viewModel, discovered) { ManualEndpointAction(viewModel, discovered) }
      DiscoveredDesktopCard(discovered, onClick)
  }
}
