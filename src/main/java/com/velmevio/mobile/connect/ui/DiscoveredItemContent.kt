package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop

// List item for a desktop found by discovery; clicking it prefills the manual endpoint dialog.
private class DiscoveredItemContent(
    private val items: List<DiscoveredDesktop>,
    private val viewModel: SelectDesktopViewModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    `$this$items`: LazyItemScope,
    it: Int,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var `$dirty` = `$changed`
    if (`$changed` and 0x6 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`))
          0x4 else 0x2
    }
    if (`$changed` and 0x30 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(it)) 0x20 else 0x10
    }
    // Runs unless scope and index are both reported unchanged and no recomposition is forced.
    if (`$composer`.shouldExecute(`$dirty` and 0x93 != 0x92, `$dirty` and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(
            802480018,
            `$dirty`,
            -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
        )
      }
      // The index must be valid for this same list, or this throws.
      val discovered = items[it]
      `$composer`.startReplaceGroup(2144627594)
      sourceInformation(
          `$composer`,
          "CN(discovered)*275@12137L184,273@12034L310:SelectDesktopScreen.kt#o7b7ah",
      )
      sourceInformationMarkerStart(
          `$composer`,
          2008847355,
          "CC(remember):SelectDesktopScreen.kt#9igjgp",
      )
      // changed compares the desktop by equality, so an equal rediscovered desktop keeps its
      // existing click handler.
      val invalid = `$composer`.changedInstance(viewModel) or `$composer`.changed(discovered)
      var remembered = `$composer`.rememberedValue()
      if (invalid || remembered === Composer.Empty) {
        remembered = ManualEndpointAction(viewModel, discovered)
        `$composer`.updateRememberedValue(remembered)
      }
      val onClick = remembered as Function0<Unit>
      sourceInformationMarkerEnd(`$composer`)
      DiscoveredDesktopCard(discovered, onClick, `$composer`, 0)
      `$composer`.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Nothing relevant changed, so the previous output for this item is kept.
      `$composer`.skipToGroupEnd()
    }
  }
}
