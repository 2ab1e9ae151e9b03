package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.velmevio.mobile.connect.domain.DesktopReachability
import com.velmevio.mobile.connect.domain.models.PairedDesktop

// List item for a paired desktop: a managed card in management mode, a selectable card otherwise.
private class DesktopItemContent(
    private val items: List<PairedDesktop>,
    private val managementMode: Boolean,
    private val viewModel: SelectDesktopViewModel,
    private val onDesktopSelected: (PairedDesktop) -> Unit,
    private val reachabilityDelegate: State<Map<String, DesktopReachability>>,
    private val desktopToRenameDelegate: MutableState<PairedDesktop?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    `$this$items`: LazyItemScope,
    it: Int,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var `$dirty` = `$changed`
    // Zero in bits 0x6 means the scope's state is unknown, so the composer compares it: 0x4
    // changed, 0x2 same.
    if (`$changed` and 0x6 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`))
          0x4 else 0x2
    }
    // The same check for the index in bits 0x30: 0x20 changed, 0x10 same.
    if (`$changed` and 0x30 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(it)) 0x20 else 0x10
    }
    // The body is skipped only when $dirty masked by 0x93 equals 0x92: scope and index unchanged
    // and force bit 0x1 clear.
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
      val desktop = items[it]
      `$composer`.startReplaceGroup(2040049683)
      sourceInformation(`$composer`, "CN(desktop):SelectDesktopScreen.kt#o7b7ah")
      // Each branch gets its own group key, so switching modes never reuses remembered callbacks
      // from the other branch.
      if (managementMode) {
        `$composer`.startReplaceGroup(2040062237)
        sourceInformation(
            `$composer`,
            "224@9985L29,225@10055L37,221@9772L347",
        )
        // A desktop missing from the reachability map shows as UNKNOWN instead of failing.
        val reachability = reachabilityDelegate.value[desktop.desktopId] ?: DesktopReachability.UNKNOWN
        sourceInformationMarkerStart(
            `$composer`,
            2005478391,
            "CC(remember):SelectDesktopScreen.kt#9igjgp",
        )
        // The rename callback is rebuilt only when the desktop instance changes; the rename state
        // holder is not compared.
        val renameInvalid = `$composer`.changedInstance(desktop)
        var renameRemembered = `$composer`.rememberedValue()
        if (renameInvalid || renameRemembered === Composer.Empty) {
          renameRemembered = RenameDesktopAction(desktop, desktopToRenameDelegate)
          `$composer`.updateRememberedValue(renameRemembered)
        }
        val onRename = renameRemembered as Function0<Unit>
        sourceInformationMarkerEnd(`$composer`)
        sourceInformationMarkerStart(
            `$composer`,
            2005480639,
            "CC(remember):SelectDesktopScreen.kt#9igjgp",
        )
        // The non-short-circuit or runs both checks on every pass, so the sequence of compared
        // values stays the same.
        val removeInvalid = `$composer`.changedInstance(viewModel) or `$composer`.changedInstance(desktop)
        var removeRemembered = `$composer`.rememberedValue()
        if (removeInvalid || removeRemembered === Composer.Empty) {
          removeRemembered = RequestRemovalAction(viewModel, desktop)
          `$composer`.updateRememberedValue(removeRemembered)
        }
        val onRemove = removeRemembered as Function0<Unit>
        sourceInformationMarkerEnd(`$composer`)
        ManagedDesktopCard(desktop, reachability, onRename, onRemove, null, `$composer`, 0, 16)
        `$composer`.endReplaceGroup()
      } else {
        `$composer`.startReplaceGroup(2040454263)
        sourceInformation(`$composer`, "230@10277L30,228@10173L161")
        sourceInformationMarkerStart(
            `$composer`,
            2005487736,
            "CC(remember):SelectDesktopScreen.kt#9igjgp",
        )
        // The selection callback is compared by equality and the desktop by instance; either
        // change rebuilds the handler.
        val selectInvalid = `$composer`.changed(onDesktopSelected) or `$composer`.changedInstance(desktop)
        var selectRemembered = `$composer`.rememberedValue()
        if (selectInvalid || selectRemembered === Composer.Empty) {
          selectRemembered = SelectDesktopAction(onDesktopSelected, desktop)
          `$composer`.updateRememberedValue(selectRemembered)
        }
        val onClick = selectRemembered as Function0<Unit>
        sourceInformationMarkerEnd(`$composer`)
        PairedDesktopCard(desktop, onClick, `$composer`, 0)
        `$composer`.endReplaceGroup()
      }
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
