/*
 * Renders one entry of a lazy folder list as a full-width text button that reports the chosen
 * folder's reference through onPick. FolderPickerRowLabel draws the label, and
 * FolderPickerPickAction handles the click.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaFolder
import com.velmevio.mobile.ui.common.TextButton

internal class FolderPickerItem(
    private val items: List<MediaFolder>,
    private val onPick: (FolderRef) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the list access throws.
        val folder = items[index]
        // Keyed on onPick and folder, so the same action instance is kept across recompositions
        // until either one changes.
        val onClick = remember(onPick, folder) { FolderPickerPickAction(onPick, folder) }
        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
        ) { FolderPickerRowLabel(folder)(this) }
    }
}
