/*
 * Renders a bottom sheet where gallery filters, sort order and the subfolder switch are edited as
 * local drafts, and only Apply or Reset hands them to GalleryViewModel.applyDraft. Every chip or
 * switch tap replaces the immutable draft with a copy, and each draft change restarts a keyed
 * effect that asks countMatching for a live result count shown on the Apply button. The custom
 * date period uses a flag to open DateRangeDialog, which converts between LocalDate and picker
 * millis at UTC midnight. The private composables below only lay out sections, switch rows, the
 * range summary and date fields.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.DateRangeError
import com.velmevio.mobile.domain.media.DateRangeSelection
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.SortField
import com.velmevio.mobile.domain.media.SortOrder
import com.velmevio.mobile.ui.common.Button
import com.velmevio.mobile.ui.common.OutlinedButton
import com.velmevio.mobile.ui.common.TextButton
import com.velmevio.mobile.ui.common.formatBrDate
import com.velmevio.mobile.ui.common.formatBrRange
import com.velmevio.mobile.ui.components.AppChip

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

import kotlinx.coroutines.delay

/**
 * Sheet de filtros da galeria. A contagem de resultados é ao vivo.
 * O rascunho só vai para o ViewModel ao aplicar ou limpar; fechar não muda
 * o filtro ativo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalleryFilterSheet(
    state: GalleryUiState,
    viewModel: GalleryViewModel,
    onDismiss: () -> Unit,
) {
    // These values are remembered without keys, so they are seeded from state only when the sheet
    // first composes; later changes to state do not overwrite the user's edits while the sheet is
    // open.
    var draft by remember { mutableStateOf(state.filter) }
    var includeSubfolders by remember { mutableStateOf(state.includeSubfolders) }
    var sortOrder by remember { mutableStateOf(state.order) }
    // This is null until the first count arrives, and the Apply button then shows its plain label.
    // It is never reset to null, so during the debounce the button keeps the previous count.
    var matchCount by remember { mutableStateOf<Int?>(null) }
    var showRangeDialog by remember { mutableStateOf(false) }
    // Preset anterior ao CUSTOM, para reverter se o seletor de datas for
    // cancelado sem um intervalo válido.
    var lastPreset by remember { mutableStateOf(state.filter.date) }

    // Contagem ao vivo do rascunho, com debounce de 150 ms após a última
    // mudança do rascunho.
    LaunchedEffect(draft) {
        // Keying on draft cancels the running effect and starts a new one on every draft change,
        // so only a draft left alone for 150 ms gets counted. sortOrder and includeSubfolders are
        // not in the key, so toggling them never triggers a recount.
        delay(150)
        matchCount = viewModel.countMatching(draft)
    }

    // skipPartiallyExpanded opens the sheet straight to full height, without a half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // The layout is header, scrolling body, then a fixed action row, so the buttons stay
        // reachable however long the filter list grows.
        Column(modifier = Modifier.fillMaxWidth()) {
            SheetHeader(onClose = onDismiss)

            // weight(1f, fill = false) lets the body shrink to its content when it is short. When
            // it is long, the body is capped to the height the header and button row leave free
            // and scrolls inside it.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // ── Tipo ─────────────────────────────────────────────────
                Section(title = stringResource(R.string.gallery_section_type), icon = Icons.Filled.PhotoLibrary) {
                    // An empty kinds set is the "all" state. The photo and video chips each
                    // replace the set with exactly one kind, so at most one chip in this row is
                    // selected.
                    AppChip(
                        selected = draft.kinds.isEmpty(),
                        onClick = { draft = draft.copy(kinds = emptySet()) },
                        label = stringResource(R.string.gallery_type_all),
                    )
                    AppChip(
                        selected = draft.kinds == setOf(MediaKind.IMAGE),
                        onClick = { draft = draft.copy(kinds = setOf(MediaKind.IMAGE)) },
                        label = stringResource(R.string.gallery_type_photo),
                        icon = Icons.Filled.PhotoLibrary,
                    )
                    AppChip(
                        selected = draft.kinds == setOf(MediaKind.VIDEO),
                        onClick = { draft = draft.copy(kinds = setOf(MediaKind.VIDEO)) },
                        label = stringResource(R.string.gallery_type_video),
                        icon = Icons.Filled.Videocam,
                    )
                }

                // ── Orientação ───────────────────────────────────────────
                Section(title = stringResource(R.string.gallery_section_orientation), icon = Icons.Filled.ScreenRotation) {
                    // As with kinds, an empty set means no orientation restriction and selects
                    // this "all" chip.
                    AppChip(
                        selected = draft.orientations.isEmpty(),
                        onClick = { draft = draft.copy(orientations = emptySet()) },
                        label = stringResource(R.string.gallery_orientation_all),
                    )
                    // Orientation chips are multi-select. Toggling off the last selected one
                    // leaves an empty set, which turns the "all" chip back on.
                    Orientation.entries.forEach { o ->
                        AppChip(
                            selected = o in draft.orientations,
                            onClick = { draft = draft.copy(orientations = draft.orientations.toggled(o)) },
                            label = stringResource(o.labelRes()),
                        )
                    }
                }

                // ── Escopo: extensões desta pasta ────────────────────────
                if (state.availableExtensions.isNotEmpty()) {
                    // The extension list comes from state, and the section is hidden entirely when
                    // that list is empty.
                    Section(title = stringResource(R.string.gallery_section_extension), icon = Icons.Filled.Layers) {
                        AppChip(
                            selected = draft.extensions.isEmpty(),
                            onClick = { draft = draft.copy(extensions = emptySet()) },
                            label = stringResource(R.string.gallery_extension_all),
                        )
                        // Extension chips toggle independently, like orientations, and use the raw
                        // extension text as their label.
                        state.availableExtensions.forEach { ext ->
                            AppChip(
                                selected = ext in draft.extensions,
                                onClick = { draft = draft.copy(extensions = draft.extensions.toggled(ext)) },
                                label = ext,
                            )
                        }
                    }
                }

                // ── Período (preset + intervalo customizado) ─────────────
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Section(title = stringResource(R.string.gallery_section_date), icon = Icons.Filled.CalendarMonth) {
                        // All presets, including CUSTOM, share one chip row, and the selected chip
                        // is the one equal to draft.date.
                        DatePreset.entries.forEach { preset ->
                            AppChip(
                                selected = draft.date == preset,
                                onClick = {
                                    if (preset == DatePreset.CUSTOM) {
                                        // lastPreset is only overwritten when leaving a real
                                        // preset. Tapping CUSTOM again while already on CUSTOM
                                        // keeps the earlier preset as the revert target instead of
                                        // storing CUSTOM.
                                        if (draft.date != DatePreset.CUSTOM) lastPreset = draft.date
                                        // Choosing CUSTOM keeps any existing customRange, so
                                        // reopening the dialog starts from the previous selection.
                                        draft = draft.copy(date = preset)
                                        showRangeDialog = true
                                    } else {
                                        // Any non-custom preset discards the custom range, so a
                                        // stale range cannot linger behind a preset.
                                        draft = draft.copy(date = preset, customRange = DateRangeSelection())
                                    }
                                },
                                label = stringResource(preset.labelRes()),
                                icon = if (preset == DatePreset.CUSTOM) Icons.Filled.CalendarMonth else null,
                            )
                        }
                    }
                    // The start and end summary appears only while CUSTOM is selected. Tapping
                    // either field reopens the same dialog.
                    if (draft.date == DatePreset.CUSTOM) {
                        CustomRangeSummary(
                            selection = draft.customRange,
                            error = draft.customRangeError,
                            undatedCount = state.undatedCount,
                            onPickDates = { showRangeDialog = true },
                        )
                    }
                }

                // ── Faixa de tamanho ─────────────────────────────────────
                Section(title = stringResource(R.string.gallery_section_size), icon = Icons.Filled.Storage) {
                    // Size bands are single-select, and each tap replaces draft.size outright.
                    SizeBand.entries.forEach { band ->
                        AppChip(
                            selected = draft.size == band,
                            onClick = { draft = draft.copy(size = band) },
                            label = stringResource(band.labelRes()),
                        )
                    }
                }

                // ── Ordenação ────────────────────────────────────────────
                Section(title = stringResource(R.string.gallery_section_sort), icon = Icons.Filled.SwapVert) {
                    // The field chips change only the field and keep the current direction, so
                    // switching fields preserves ascending or descending.
                    SortField.entries.forEach { field ->
                        AppChip(
                            selected = sortOrder.field == field,
                            onClick = { sortOrder = sortOrder.copy(field = field) },
                            label = stringResource(field.labelRes()),
                        )
                    }
                    // This chip is never drawn as selected and acts as a toggle. Its label names
                    // the current direction, and each tap flips descending.
                    AppChip(
                        selected = false,
                        onClick = { sortOrder = sortOrder.copy(descending = !sortOrder.descending) },
                        label = stringResource(
                            if (sortOrder.descending) R.string.gallery_sort_descending
                            else R.string.gallery_sort_ascending,
                        ),
                        icon = Icons.Filled.SwapVert,
                    )
                }

                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

                // ── Arquivos sem pasta ───────────────────────────────────
                SwitchRow(
                    icon = Icons.Filled.Layers,
                    title = stringResource(R.string.gallery_unorganized_title),
                    description = stringResource(R.string.gallery_unorganized_desc),
                    checked = draft.onlyUnorganized,
                    onChecked = { draft = draft.copy(onlyUnorganized = it) },
                )

                // ── Subpastas ────────────────────────────────────────────
                SwitchRow(
                    icon = Icons.Filled.Folder,
                    title = stringResource(R.string.gallery_subfolders_title),
                    description = stringResource(R.string.gallery_subfolders_desc),
                    checked = includeSubfolders,
                    onChecked = { includeSubfolders = it },
                )
            }

            // navigationBarsPadding keeps the buttons above the system navigation bar.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reset applies the defaults to the view model at once and ignores applyDraft's
                // result. It then mirrors the same defaults locally so the chips and switches
                // redraw, and the sheet stays open. Replacing draft also restarts the live count.
                OutlinedButton(
                    onClick = {
                        val reset = GalleryFilterState()
                        viewModel.applyDraft(reset, false, SortOrder())
                        draft = reset
                        sortOrder = SortOrder()
                        includeSubfolders = false
                    },
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsGalleryFilterSheetKt.resetFiltersText,
                )
                // The sheet closes only when applyDraft returns true. Otherwise the draft stays in
                // place for further edits.
                Button(
                    onClick = {
                        if (viewModel.applyDraft(draft, includeSubfolders, sortOrder)) {
                            onDismiss()
                        }
                    },
                    modifier = Modifier.weight(1.4f),
                    enabled = draft.customRangeError == null,
                ) {
                    // A local copy is needed for the null check to smart-cast, because matchCount
                    // is a delegated var. The count is passed twice: once to pick the plural form
                    // and once, as text, as the format argument.
                    val count = matchCount
                    Text(
                        if (count == null) stringResource(R.string.gallery_sheet_apply)
                        else pluralStringResource(R.plurals.gallery_sheet_apply_count, count, count.toString()),
                    )
                }
            }
        }
    }

    // The dialog is composed outside the sheet content but in the same composable, so it draws
    // over the sheet and reads and writes the same draft.
    if (showRangeDialog) {
        DateRangeDialog(
            selection = draft.customRange,
            onConfirm = { selection ->
                draft = draft.copy(date = DatePreset.CUSTOM, customRange = selection)
                showRangeDialog = false
            },
            onCancel = {
                // Descartar sem intervalo válido reverte o chip CUSTOM.
                if (!draft.customRange.isValid) {
                    // Cancelling with an invalid range restores the preset recorded before CUSTOM
                    // and clears the range. With a valid range, cancel leaves CUSTOM and the range
                    // untouched.
                    draft = draft.copy(date = lastPreset, customRange = DateRangeSelection())
                }
                showRangeDialog = false
            },
        )
    }
}

/**
 * Shows a fixed title row. The close icon calls onClose, which the sheet wires to the same
 * onDismiss as a swipe or scrim tap.
 */
@Composable
private fun SheetHeader(onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            Icons.Filled.Tune,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.gallery_sheet_title), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(R.string.gallery_sheet_subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        IconButton(onClick = onClose, content = ComposableSingletonsGalleryFilterSheetKt.closeIcon)
    }
}

/**
 * Shows an icon-and-title heading above a FlowRow. The content, typically chips, wraps onto new
 * lines when it exceeds the sheet width.
 */
@Composable
private fun Section(title: String, icon: ImageVector, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(title, style = MaterialTheme.typography.titleSmall)
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            content()
        }
    }
}

/**
 * Shows a full-width row where the weighted text column pushes the Switch to the trailing edge.
 * The caller owns the checked state, and onChecked only reports the new value.
 */
@Composable
private fun SwitchRow(
    icon: ImageVector,
    title: String,
    description: String,
    checked: Boolean,
    onChecked: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Switch(checked = checked, onCheckedChange = onChecked)
    }
}

/**
 * Shows the chosen custom start and end, plus an optional error line and an optional undated-files
 * notice, under the date chips.
 */
@Composable
private fun CustomRangeSummary(
    selection: DateRangeSelection,
    error: DateRangeError?,
    undatedCount: Int,
    onPickDates: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            DateField(
                label = stringResource(R.string.gallery_range_start),
                date = selection.start,
                onClick = onPickDates,
                modifier = Modifier.weight(1f),
            )
            DateField(
                label = stringResource(R.string.gallery_range_end),
                date = selection.end,
                onClick = onPickDates,
                modifier = Modifier.weight(1f),
            )
        }
        // The error is drawn in the theme's error color, and its text comes from
        // DateRangeError.messageRes.
        if (error != null) {
            Text(
                stringResource(error.messageRes()),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        if (undatedCount > 0) {
            // Informa quantos arquivos não têm data.
            Text(
                pluralStringResource(R.plurals.gallery_range_undated, undatedCount, undatedCount),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Shows a date as an outlined button with a small label above the value. A null date shows the
 * "unset" string instead of a formatted date.
 */
@Composable
private fun DateField(
    label: String,
    date: LocalDate?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(onClick = onClick, modifier = modifier) {
        Column(horizontalAlignment = Alignment.Start) {
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(date?.let { formatBrDate(it) } ?: stringResource(R.string.gallery_range_unset))
        }
    }
}

/**
 * Maps each DateRangeError to its message. Because this when is an expression with no else branch,
 * a new DateRangeError case must be added here for the code to compile.
 */
fun DateRangeError.messageRes(): Int = when (this) {
    DateRangeError.START_MISSING -> R.string.gallery_range_error_start_missing
    DateRangeError.END_MISSING -> R.string.gallery_range_error_end_missing
    DateRangeError.START_AFTER_END -> R.string.gallery_range_error_start_after_end
}

/**
 * As datas civis circulam em UTC, nunca no fuso do aparelho.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateRangeDialog(
    selection: DateRangeSelection,
    onConfirm: (DateRangeSelection) -> Unit,
    onCancel: () -> Unit,
) {
    // The picker state is remembered, so the initial millis are used only when the dialog first
    // appears. Each LocalDate becomes the epoch millis of its start of day in UTC.
    val state = rememberDateRangePickerState(
        initialSelectedStartDateMillis = selection.start?.toUtcMillis(),
        initialSelectedEndDateMillis = selection.end?.toUtcMillis(),
    )
    // picked is rebuilt on every recomposition from the picker's current millis, so the confirm
    // button and headline always reflect the live selection.
    val picked = DateRangeSelection(
        start = state.selectedStartDateMillis?.let { toUtcDate(it) },
        end = state.selectedEndDateMillis?.let { toUtcDate(it) },
    )
    // Tapping outside the dialog or pressing back calls onCancel, the same as the cancel button.
    // Confirm is enabled only when picked.isValid, and it hands back the picked selection.
    DatePickerDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(picked) },
                enabled = picked.isValid,
                content = ComposableSingletonsGalleryFilterSheetKt.rangeConfirmText,
            )
        },
        dismissButton = {
            TextButton(onClick = onCancel, content = ComposableSingletonsGalleryFilterSheetKt.rangeCancelText)
        },
    ) {
        DateRangePicker(
            state = state,
            modifier = Modifier.height(520.dp),
            title = ComposableSingletonsGalleryFilterSheetKt.rangePickerTitle,
            headline = {
                val start = picked.start
                val end = picked.end
                val headline = when {
                    // With both ends chosen the headline shows the range, and with only a start it
                    // shows that date. Any other case, including an end without a start, falls
                    // back to the hint text.
                    start != null && end != null -> formatBrRange(start, end)
                    start != null -> formatBrDate(start)
                    else -> stringResource(R.string.gallery_range_dialog_hint)
                }
                Text(
                    headline,
                    modifier = Modifier.padding(start = 24.dp, end = 12.dp, bottom = 8.dp),
                    style = MaterialTheme.typography.titleMedium,
                )
            },
            showModeToggle = false,
        )
    }
}

/**
 * The result is always a multiple of 86,400,000, the start of the given day in UTC, and toUtcDate
 * maps it back to the same date.
 */
private fun LocalDate.toUtcMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/**
 * Any millis within one UTC day gives that day. For example, 86,400,000 through 172,799,999 all
 * yield the day after the epoch date, whatever the device's time zone.
 */
private fun toUtcDate(millis: Long): LocalDate =
    Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * Returns a new set with item added when it is absent and removed when it is present. For example,
 * {A} toggled with B gives {A, B}, and {A} toggled with A gives the empty set.
 */
private fun <T> Set<T>.toggled(item: T): Set<T> = if (item in this) this - item else this + item
