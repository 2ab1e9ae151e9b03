/*
 * Renders the media gallery as a vertical staggered grid split into groups, plus a dialog for
 * choosing how media are grouped. GroupedMediaGrid walks state.groups and emits, for each group, a
 * full-width GroupHeader and then that group's thumbnails unless the group's key is in
 * state.collapsed. Every header and thumbnail sends taps back to the GalleryViewModel, which is
 * expected to produce a new GalleryUiState. GroupingModeDialog is stateless: it shows the mode and
 * consent values it is given and reports changes through callbacks.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.GroupingMode
import com.velmevio.mobile.domain.media.MediaGroup
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.usesLocation
import com.velmevio.mobile.ui.common.MediaThumbnail
import com.velmevio.mobile.ui.common.TextButton
import java.time.LocalDate

/** Chiave stabile per lazy items. */
fun MediaRef.stableKey(): String = "$volume|${kind.name}|$id"

/**
 * Header and thumbnail lambdas read selection and collapse state from the state snapshot passed
 * in, so the grid reflects a change only after a new state arrives.
 */
@Composable
fun GroupedMediaGrid(
    state: GalleryUiState,
    viewModel: GalleryViewModel,
    gridState: LazyStaggeredGridState,
    highlightedRefKey: String? = null
) {
    // Resolves the localized labels once per composition so they can be passed to groupTitle as
    // plain values.
    val texts = rememberGroupTexts()
    // The date is captured again only when state.groups changes, so every header in one grid is
    // compared against the same day.
    val today = remember(state.groups) { LocalDate.now() }
    // Adaptive columns fit as many columns of at least 112dp as possible. For example, a 360dp
    // screen leaves 336dp after padding, and (336 + 6) / (112 + 6) gives 2 columns.
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Adaptive(112.dp),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(
            start = 12.dp, top = 4.dp,
            end = 12.dp, bottom = 16.dp
        ),
        verticalItemSpacing = 6.dp,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Per ogni gruppo: header a tutta larghezza, poi gli elementi se il gruppo non è compresso.
        for (group in state.groups) {
            // Read once per group while the grid content is built, and reused for both the header
            // icon and the choice of whether to emit items.
            val isCollapsed = state.collapsed.contains(group.key)
            // Lazy keys must be unique, and the "h:" prefix keeps header keys apart from item
            // keys, which take the volume|kind|id form. FullLine makes the header span every
            // column.
            item(key = "h:${group.key}", span = StaggeredGridItemSpan.FullLine) {
                val title = groupTitle(group, today, texts)
                // The isNotEmpty guard is needed because all() returns true on an empty list.
                val allSelected = group.items.isNotEmpty() && group.items.all { it.ref in state.selected }
                // The select toggle repeats the all-selected test when tapped. It calls
                // deselectGroup when every item is selected and selectGroup otherwise.
                GroupHeader(
                    group = group,
                    title = title,
                    collapsed = isCollapsed,
                    allSelected = allSelected,
                    onToggleCollapsed = { viewModel.toggleGroupCollapsed(group.key) },
                    onSelectToggle = {
                        if (group.items.all { it.ref in state.selected }) viewModel.deselectGroup(group.key)
                        else viewModel.selectGroup(group.key)
                    }
                )
            }
            // A collapsed group emits only its header, so its thumbnails leave the grid.
            if (!isCollapsed) {
                // Items are keyed by stableKey so their positions and state survive reordering.
                // Two refs with equal volume, kind and id would collide.
                items(
                    items = group.items,
                    key = { it.ref.stableKey() }
                ) { item ->
                    MediaThumbnail(
                        mediaItem = item,
                        selected = item.ref in state.selected,
                        onTap = { viewModel.onItemTap(item.ref) },
                        onLongPress = { viewModel.onItemLongPress(item.ref) },
                        selectionMode = state.selectionMode,
                        onOpenViewer = { viewModel.openViewer(item.ref) },
                        isHighlighted = item.ref.stableKey() == highlightedRefKey
                    )
                }
            }
        }
    }
}

/**
 * Draws the title, an optional secondary label, the item count, the select/deselect button and the
 * collapse toggle in a single row.
 */
@Composable
private fun GroupHeader(
    group: MediaGroup,
    title: GroupTitle,
    collapsed: Boolean,
    allSelected: Boolean,
    onToggleCollapsed: () -> Unit,
    onSelectToggle: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This weighted row takes whatever width the count, button and icon leave. The inner
        // weight on the primary text lets the title ellipsize while the secondary label keeps its
        // natural width.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title.primary,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // The secondary part is prefixed with a middle dot and appears only when groupTitle
            // supplies one.
            if (title.secondary != null) {
                Text(
                    text = " · ${title.secondary}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The count is used both to pick the plural form and as the format argument.
        Text(
            text = pluralStringResource(R.plurals.grouping_media_count, group.count, group.count),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        // The label follows allSelected, which is computed by the caller.
        TextButton(onClick = onSelectToggle) {
            Text(
                text = stringResource(if (allSelected) R.string.grouping_deselect else R.string.grouping_select),
                style = MaterialTheme.typography.labelLarge
            )
        }
        // ExpandMore is shown while the group is collapsed and ExpandLess while it is open. The
        // content description names the action a tap will perform.
        IconButton(onClick = onToggleCollapsed) {
            Icon(
                imageVector = if (collapsed) Icons.Filled.ExpandMore else Icons.Filled.ExpandLess,
                contentDescription = stringResource(
                    if (collapsed) R.string.grouping_expand else R.string.grouping_collapse
                )
            )
        }
    }
}

/**
 * Dialog di selezione del raggruppamento.
 * Contiene un radio button per ogni modo e, quando il modo
 * corrente usa la posizione, il toggle di consenso rete.
 *
 * @param consentAvailable true se serve mostrare l'opzione di consenso rete.
 * @param networkAllowed   stato corrente del consenso rete.
 * @param onNetworkChange  callback quando l'utente cambia il toggle di consenso.
 */
@Composable
fun GroupingModeDialog(
    current: GroupingMode,
    onSelect: (GroupingMode) -> Unit,
    onDismiss: () -> Unit,
    consentAvailable: Boolean = false,
    networkAllowed: Boolean = false,
    onNetworkChange: (Boolean) -> Unit = {}
) {
    // The confirm button only dismisses. A mode takes effect through onSelect as soon as its row
    // is tapped, and the dialog stays open unless the caller closes it.
    AlertDialog(
        onDismissRequest = onDismiss,
        // The OK label and the title are the hoisted singletons of this file's lambdas.
        confirmButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsGroupedGalleryComponentsKt.okText)
        },
        title = ComposableSingletonsGroupedGalleryComponentsKt.groupingTitle,
        text = {
            Column(Modifier.fillMaxWidth()) {
                // One row is built per enum entry, in declaration order. The whole row is
                // clickable with the RadioButton role.
                GroupingMode.entries.forEach { mode ->
                    Row(
                        Modifier.fillMaxWidth().clickable(role = Role.RadioButton) { onSelect(mode) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null onClick leaves the click to the row, so the radio button does not
                        // become a separate touch target.
                        RadioButton(selected = mode == current, onClick = null)
                        Text(stringResource(groupingModeLabelRes(mode)), Modifier.padding(start = 8.dp))
                    }
                }
                // The consent switch appears only when the caller enables it and the current mode
                // uses location. It follows current, so it updates only after the caller passes in
                // the newly selected mode.
                if (consentAvailable && current.usesLocation()) {
                    Row(
                        Modifier.fillMaxWidth().padding(top = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                stringResource(R.string.location_consent_title),
                                style = MaterialTheme.typography.titleSmall
                            )
                            Text(
                                stringResource(R.string.location_consent_desc),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // The switch is controlled: it shows networkAllowed and reports the new
                        // value through onNetworkChange, which the caller must apply.
                        Switch(checked = networkAllowed, onCheckedChange = onNetworkChange)
                    }
                }
            }
        }
    )
}

/** Label risorsa per ogni modo. */
private fun groupingModeLabelRes(mode: GroupingMode): Int = when (mode) {
    // The when has no else branch, so adding a GroupingMode entry breaks compilation until the new
    // entry is mapped here.
    GroupingMode.NONE -> R.string.grouping_mode_none
    GroupingMode.DATE -> R.string.grouping_mode_date
    GroupingMode.STATE -> R.string.grouping_mode_state
    GroupingMode.DATE_AND_STATE -> R.string.grouping_mode_date_state
}

/**
 * Despite its name, this does not call remember. It reads the six strings from resources on each
 * call, so they follow the current locale.
 */
@Composable
private fun rememberGroupTexts(): GroupTexts = GroupTexts(
    today = stringResource(R.string.grouping_today),
    yesterday = stringResource(R.string.grouping_yesterday),
    unknownDate = stringResource(R.string.grouping_unknown_date),
    unidentified = stringResource(R.string.grouping_unidentified),
    abroad = stringResource(R.string.grouping_abroad),
    identifying = stringResource(R.string.grouping_identifying)
)
