/*
 * Shows one FolderOption as a FolderCard whose click calls onPick; the card is disabled when
 * option.allowed is false. Selection and incompatibility are shown separately. A primary border
 * and a "selected" label mark the chosen folder. Otherwise the incompatibility reason appears in
 * the error colour. The semantics block mirrors the same priority for accessibility services.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R
import com.velmevio.mobile.ui.components.FolderCard
import com.velmevio.mobile.ui.components.FolderCardData
import com.velmevio.mobile.ui.gallery.FolderLabel

/**
 * Dossier dans la liste des destinations, affiché avec la carte [FolderCard].
 * La carte est désactivée quand le dossier n'est pas compatible. La sélection est
 * matérialisée indépendamment de la compatibilité → `selected` + contour primary +
 * « Sélectionné » ; la raison d'incompatibilité n'occupe la zone secondaire que hors
 * sélection. L'état est exposé aux services d'accessibilité via `Modifier.semantics`.
 */
@Composable
fun DestinationFolderItem(
    option: FolderOption,
    isSelected: Boolean,
    onPick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val label = FolderLabel.of(option.folder)
    // The reason is resolved once so that the visible label and stateDescription share the same
    // string. It is null when the option has no reason.
    val reason = option.reason?.let { text(it) }
    // This is read outside the secondary lambda so the semantics block can reuse it.
    val selectedText = stringResource(R.string.destination_folder_selected)
    FolderCard(
        data =
            FolderCardData(
                name = label.name,
                path = label.path,
                imageCount = option.imageCount,
                videoCount = option.videoCount,
                totalBytes = option.totalBytes,
                previews = option.previews,
            ),
        onClick = onPick,
        enabled = option.allowed,
        secondary = {
            when {
                // Selection wins over the reason, so a selected folder never shows its
                // incompatibility text.
                isSelected -> Text(
                    text = selectedText,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
                // When the item is neither selected nor has a reason, the secondary slot stays
                // empty.
                reason != null -> Text(
                    text = reason,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        },
        modifier =
            modifier
                .then(
                    if (isSelected) {
                        // The border is applied through the modifier so it wraps the whole card.
                        // Its shape uses the theme's large shape.
                        Modifier.border(
                            width = 2.dp,
                            color = MaterialTheme.colorScheme.primary,
                            shape = MaterialTheme.shapes.large,
                        )
                    } else {
                        // An empty Modifier leaves the chain unchanged when the item is not
                        // selected.
                        Modifier
                    },
                )
                .semantics {
                    // This is set even when false, so accessibility services can also report the
                    // unselected state.
                    selected = isSelected
                    if (isSelected) {
                        // This follows the same priority as the visual slot. With no selection and
                        // no reason, no stateDescription is set.
                        stateDescription = selectedText
                    } else if (reason != null) {
                        stateDescription = reason
                    }
                },
    )
}
