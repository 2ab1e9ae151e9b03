package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.ui.common.MediaThumbnail

/**
 * Draws one gallery grid cell. Every entry in items must be a MediaItem, or the cast below throws.
 */
public class MediaGridItemContent(
    private val items: List<Any?>,
    private val state: GalleryUiState,
    private val activeHighlightKey: String?,
    private val viewModel: GalleryViewModel,
) : Function4<LazyStaggeredGridItemScope, Int, Composer, Int, Unit> {
    public override operator fun invoke(
        scope: LazyStaggeredGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer,
            "CN(index)400@18558L25:LazyStaggeredGridDsl.kt#fzvcnm")
        // Work out the change flags for scope and index when the caller did not supply them.
        var dirty = changed
        // Scope flags: 0b0100 marks scope changed and 0b0010 marks it unchanged.
        if (changed and 0b0110 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        // Index flags use bits 4 and 5 with the same meaning.
        if (changed and 0b00110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // Skipped only when bits 1, 4 and 7 are set and bit 0 is clear. For example, changed = 0
        // with scope and index unchanged gives dirty = 0b00010010, so the body still runs.
        if (composer.shouldExecute(dirty and 0b010010011 != 0b010010010,
                dirty and 0b01)) {
            if (isTraceInProgress()) {
                traceEventStart(-334987442, dirty, -1,
                    "androidx.compose.foundation.lazy.staggeredgrid.items.<anonymous> (LazyStaggeredGridDsl.kt:400)")
            }
            // Throws ClassCastException for any entry that is not a MediaItem.
            val item = items[index] as MediaItem
            // Must stay paired with endReplaceGroup below on every path through this branch.
            composer.startReplaceGroup(937102137)
            sourceInformation(composer,
                "CN(item)*766@35103L33,767@35168L39,768@35241L34,762@34924L440:GalleryScreen.kt#sc9bp3")
            val selected = state.selected.contains(item.ref)
            val selectionMode = state.selectionMode
            val isActive = stableKey(item.ref) == activeHighlightKey
            // The three remembered slots are read by position, so their order must not change
            // between compositions.
            sourceInformationMarkerStart(composer, 1000065747, "CC(remember):GalleryScreen.kt#9igjgp")
            // Rebuilt when the viewModel instance or the item changes, or on first composition.
            val tapInvalid = composer.changedInstance(viewModel) or composer.changed(item)
            var onTap = composer.rememberedValue()
            if (tapInvalid || onTap === Composer.Empty) {
                onTap = MediaItemTapAction(viewModel, item)
                composer.updateRememberedValue(onTap)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1000067833, "CC(remember):GalleryScreen.kt#9igjgp")
            val longPressInvalid = composer.changedInstance(viewModel) or composer.changed(item)
            var onLongPress = composer.rememberedValue()
            if (longPressInvalid || onLongPress === Composer.Empty) {
                onLongPress = MediaItemLongPressAction(viewModel, item)
                composer.updateRememberedValue(onLongPress)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1000070164, "CC(remember):GalleryScreen.kt#9igjgp")
            val openInvalid = composer.changedInstance(viewModel) or composer.changed(item)
            var onOpen = composer.rememberedValue()
            if (openInvalid || onOpen === Composer.Empty) {
                onOpen = MediaItemOpenAction(viewModel, item)
                composer.updateRememberedValue(onOpen)
            }
            sourceInformationMarkerEnd(composer)
            MediaThumbnail(item,
                selected,
                onTap as Function0<Unit>,
                onLongPress as Function0<Unit>,
                null,
                selectionMode,
                onOpen as Function0<Unit>,
                isActive,
                composer,
                0,
                16)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Inputs are unchanged, so the cell keeps its previous output without rerunning the
            // body.
            composer.skipToGroupEnd()
        }
    }
}
