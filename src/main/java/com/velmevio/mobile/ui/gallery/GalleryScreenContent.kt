/*
 * The gallery of one folder: top bar with the filter chip and the overflow (grouping, refresh),
 * the notice banner, the active-filter chips, the grid (flat or grouped), the selection bar, and
 * the dialogs (filters, grouping, orientation correction, trash confirmation, hidden items on
 * move). The viewer and the details page replace the grid while open. Fixed texts and icons are
 * the hoisted lambdas of ComposableSingletonsGalleryScreenKt.kt.
 */
package com.velmevio.mobile.ui.gallery

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.GroupingMode
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.BottomActionBar
import com.velmevio.mobile.ui.common.ActionRow
import com.velmevio.mobile.ui.common.Button
import com.velmevio.mobile.ui.common.TextButton
import com.velmevio.mobile.ui.common.formatBrRange
import com.velmevio.mobile.ui.common.formatBytes
import com.velmevio.mobile.ui.components.AppChip
import com.velmevio.mobile.ui.components.StateMessage

/**
 * One folder's photos and videos. [onOrganizeFromFolder] and [onTransfer] receive the selection
 * (null when the feature is unavailable); [highlightFilePath] is the stable key of an item to
 * outline; [onUseAsDestination] opens a folder's gallery with an item highlighted.
 */
@Composable
fun GalleryScreen(
    viewModel: GalleryViewModel,
    onBack: () -> Unit,
    onOrganizeFromFolder: ((Set<MediaRef>) -> Unit)?,
    highlightFilePath: String?,
    onUseAsDestination: (FolderRef, String?) -> Unit,
    onTransfer: ((Set<MediaRef>) -> Unit)?,
) {
    // Every emission of the view model's state recomposes this screen and picks which of the three
    // pages is shown.
    val state by viewModel.state.collectAsState()
    val details by viewModel.detailsState.collectAsState()
    // The grid state is remembered here, not in GalleryBody, so it stays in composition while the
    // viewer or details page replaces the body. The scroll position is still there when the grid
    // comes back.
    val gridState = rememberLazyStaggeredGridState()
    // Both values are copied into plain locals because neither a class property nor a `by`
    // delegated local can be smart-cast to non-null inside the when branches.
    val viewing = state.viewing
    val openDetails = details
    when {
        // Details take precedence over the viewer, and the viewer over the grid. So when the
        // details page is opened from the viewer's info button, it covers the viewer. Closing it
        // shows the viewer again only while state.viewing is still non-null.
        openDetails != null -> MediaDetailsPage(
            details = openDetails,
            consentAvailable = viewModel.consentAvailable,
            onBack = viewModel::closeDetails,
            onToggleCoordinates = viewModel::toggleShowCoordinates,
            onEnableConsent = viewModel::enableLocationConsentForDetails,
            onGoToFolder = {
                val target = openDetails.freshItem ?: openDetails.item
                onUseAsDestination(target.folder, target.ref.stableKey())
            },
        )
        // onInfo passes the same item the viewer is showing, so the details page opens for exactly
        // that item.
        viewing != null -> GalleryViewer(
            item = viewing,
            onClose = viewModel::closeViewer,
            onInfo = { viewModel.openDetails(viewing) },
        )
        else -> GalleryBody(state, viewModel, gridState, onBack, onOrganizeFromFolder, highlightFilePath, onTransfer)
    }
}

/**
 * The grid page with its bars and dialogs. The dialog flags below are remembered here, so they
 * reset whenever the viewer or details page takes the body out of composition.
 */
@Composable
private fun GalleryBody(
    state: GalleryUiState,
    viewModel: GalleryViewModel,
    gridState: LazyStaggeredGridState,
    onBack: () -> Unit,
    onOrganizeFromFolder: ((Set<MediaRef>) -> Unit)?,
    highlightFilePath: String?,
    onTransfer: ((Set<MediaRef>) -> Unit)?,
) {
    // Only read for the trash button's enabled state in SelectionBar.
    val trashing by viewModel.trashing.collectAsState()
    // Passed straight to the grouping dialog as the current network geocoding switch value.
    val networkAllowed by viewModel.networkGeocodingAllowed.collectAsState()
    // These four flags are local UI state, unlike correctionOpen, which is read from the view
    // model state.
    var menuOpen by remember { mutableStateOf(false) }
    var showFilters by remember { mutableStateOf(false) }
    var showGrouping by remember { mutableStateOf(false) }
    var confirmTrash by remember { mutableStateOf(false) }
    // A hand-off (move or send) waiting for the answer on selected items hidden by the filters.
    var pendingHandOff by remember { mutableStateOf<((Set<MediaRef>) -> Unit)?>(null) }
    // Each action object is built once per view model and reused across recompositions, so the
    // same instance is handed to the clickable on every frame.
    val refresh = remember(viewModel) { RefreshGalleryScreenAction(viewModel) }
    val clearFilters = remember(viewModel) { ClearFiltersAction(viewModel) }
    // Each hand-off goes through this gate. If any selected item is hidden by the filters, the
    // action is parked in pendingHandOff and the dialog further down asks what to send. Otherwise
    // it runs at once with the whole selection. Example: 5 selected with hiddenSelectedCount 2
    // opens the dialog; with 0 hidden it calls the action with all 5.
    val handOff: ((Set<MediaRef>) -> Unit) -> Unit = { action ->
        if (state.hiddenSelectedCount > 0) {
            // Storing a non-null action is what makes the hidden-items dialog appear on the next
            // composition.
            pendingHandOff = action
        } else {
            action(state.selected)
        }
    }

    // Back leaves the selection before it leaves the gallery.
    BackHandler(enabled = state.selectionMode, onBack = remember(viewModel) { ClearSelectionAction(viewModel) })
    // Brings the highlighted item into view once the listing is there.
    LaunchedEffect(highlightFilePath, state.phase == GalleryPhase.READY) {
        // The effect restarts when the highlight key changes or when the phase enters or leaves
        // READY. So the search runs again once the listing has loaded. indexOfFirst gives -1 when
        // the item is not among the visible ones, for example when a filter hides it.
        val index = state.visible.indexOfFirst { it.ref.stableKey() == highlightFilePath }
        // The index in visible is used as the grid position, which matches MediaGrid's one cell
        // per visible item. In grouped mode no scroll is made at all.
        if (index >= 0 && state.groupingMode == GroupingMode.NONE) gridState.scrollToItem(index)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // An empty folder name falls back to the root label.
                        Text(
                            FolderLabel.of(state.folder).name.ifEmpty { stringResource(R.string.folder_root) },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The subtitle switches between the count and the selection summary; see
                        // countLine.
                        Text(countLine(state), style = MaterialTheme.typography.bodySmall)
                    }
                },
                navigationIcon = { BackNavigationButton(onClick = onBack, contentDescription = stringResource(R.string.gallery_back)) },
                actions = {
                    val active = state.filter.advancedActiveCount + if (state.filter.kinds.isEmpty()) 0 else 1
                    AppChip(
                        selected = active > 0,
                        onClick = { showFilters = true },
                        label = if (active > 0) {
                            // active counts the advanced filters plus one for the kind filter as a
                            // whole. Example: kinds {IMAGE} with advancedActiveCount 2 gives a
                            // chip showing 3.
                            stringResource(R.string.gallery_filters_chip_count, active)
                        } else {
                            // With nothing active the chip shows the plain label and is not
                            // selected.
                            stringResource(R.string.gallery_filters_chip)
                        },
                        icon = Icons.Filled.Tune,
                    )
                    Box {
                        // The overflow button only opens the menu; the menu items close it again
                        // before acting.
                        IconButton(onClick = { menuOpen = true }, content = ComposableSingletonsGalleryScreenKt.moreIcon)
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // The menu is closed before the grouping dialog opens, so the two are
                            // never shown together.
                            DropdownMenuItem(
                                text = ComposableSingletonsGalleryScreenKt.groupingMenuText,
                                onClick = {
                                    menuOpen = false
                                    showGrouping = true
                                },
                            )
                            // Refresh also closes the menu first, then calls the remembered
                            // refresh action.
                            DropdownMenuItem(
                                text = ComposableSingletonsGalleryScreenKt.refreshMenuText,
                                onClick = {
                                    menuOpen = false
                                    refresh()
                                },
                            )
                        }
                    }
                },
            )
        },
        bottomBar = {
            if (state.selectionMode) {
                // The bar exists only in selection mode. Its trash button only raises the
                // confirmation flag; trashing happens from the dialog.
                SelectionBar(viewModel, trashing, onOrganizeFromFolder, onTransfer, handOff, onTrash = { confirmTrash = true })
            }
        },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // The banner shows while the state holds a notice. It stays until its button calls the
            // remembered dismiss action.
            state.notice?.let { notice ->
                Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(start = 16.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The weight lets the text take the space left beside the button and wrap
                        // rather than push the button out.
                        Text(noticeText(notice), modifier = Modifier.weight(1f))
                        TextButton(
                            onClick = remember(viewModel) { DismissNoticeAction(viewModel) },
                            content = ComposableSingletonsGalleryScreenKt.noticeOkText,
                        )
                    }
                }
            }
            // The progress line shows only while the orientation filter is on and not every
            // candidate has been read. Example: readCount 40 of candidateCount 120 shows it; at
            // 120 of 120 it disappears.
            if (state.orientationFilterActive && state.readCount < state.candidateCount) {
                Text(
                    stringResource(R.string.gallery_orientation_progress, state.readCount, state.candidateCount),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            // ActiveFilters draws nothing when no filter and no subfolder option is on.
            ActiveFilters(state, viewModel, clearFilters)
            // This note covers items that grouping collapsed out of view; the count is passed both
            // as the plural quantity and as the format argument.
            if (state.hiddenByGroupCount > 0) {
                Text(
                    pluralStringResource(R.plurals.grouping_hidden_collapsed, state.hiddenByGroupCount, state.hiddenByGroupCount),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            // Selected items sitting inside collapsed groups are reported separately, since they
            // are selected but not on screen.
            if (state.selectedInCollapsedCount > 0) {
                Text(
                    pluralStringResource(R.plurals.grouping_selected_collapsed, state.selectedInCollapsedCount, state.selectedInCollapsedCount),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            // EMPTY means the folder itself has nothing. READY with no visible items means the
            // filters hid everything, and that case offers to clear them instead.
            when (state.phase) {
                // The loading message has an empty description line.
                GalleryPhase.LOADING -> StateMessage(Icons.Filled.HourglassEmpty, stringResource(R.string.gallery_loading), "")
                GalleryPhase.ERROR -> {
                    StateMessage(Icons.Filled.Error, stringResource(R.string.gallery_error_title), stringResource(R.string.gallery_error))
                    // align works here because the button is a direct child of the outer Column.
                    Button(
                        onClick = remember(viewModel) { RefreshGalleryBodyAction(viewModel) },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        content = ComposableSingletonsGalleryScreenKt.errorRefreshText,
                    )
                }
                // No clear-filters button here, since filters are not the cause.
                GalleryPhase.EMPTY -> StateMessage(
                    Icons.Filled.PhotoLibrary,
                    stringResource(R.string.gallery_empty_folder_title),
                    stringResource(R.string.gallery_empty_folder),
                )
                GalleryPhase.READY -> when {
                    // Reached when the listing is ready but every item is filtered out.
                    state.visible.isEmpty() -> {
                        StateMessage(
                            Icons.Filled.Tune,
                            stringResource(R.string.gallery_empty_filter_title),
                            stringResource(R.string.gallery_empty_filter_hint),
                        )
                        // Uses the same clearFilters action as the active-filter row.
                        TextButton(
                            onClick = clearFilters,
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            content = ComposableSingletonsGalleryScreenKt.emptyFilterClearText,
                        )
                    }
                    // The flat grid and the grouped grid share gridState, so the scroll position
                    // carries over between them.
                    state.groupingMode == GroupingMode.NONE -> MediaGrid(state, viewModel, gridState, highlightFilePath)
                    else -> GroupedMediaGrid(state, viewModel, gridState, highlightFilePath)
                }
            }
        }
    }

    // The dialogs are composed after the Scaffold and are shown above it.
    if (showFilters) {
        GalleryFilterSheet(state, viewModel, onDismiss = { showFilters = false })
    }
    // The chosen mode goes straight to the view model; the dialog's own onDismiss clears the local
    // flag.
    if (showGrouping) {
        GroupingModeDialog(
            current = state.groupingMode,
            onSelect = viewModel::setGroupingMode,
            onDismiss = { showGrouping = false },
            consentAvailable = viewModel.consentAvailable,
            networkAllowed = networkAllowed,
            onNetworkChange = viewModel::setNetworkGeocoding,
        )
    }
    // This dialog is opened and closed through the view model's state, not a local flag.
    if (state.correctionOpen) {
        CorrectionDialog(viewModel)
    }
    if (confirmTrash) {
        // count is the whole selection, hidden items included. The title and the confirm button
        // both use it, and the extra line below warns when some of those items are hidden by
        // filters.
        val count = state.selected.size
        AlertDialog(
            onDismissRequest = { confirmTrash = false },
            icon = ComposableSingletonsGalleryScreenKt.trashIcon,
            title = { Text(pluralStringResource(R.plurals.trash_confirm_title, count, count)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(stringResource(R.string.trash_confirm_body))
                    Text(stringResource(R.string.trash_confirm_recoverable))
                    // Shown only when at least one selected item is not visible under the current
                    // filters.
                    if (state.hiddenSelectedCount > 0) {
                        Text(pluralStringResource(R.plurals.trash_confirm_hidden, state.hiddenSelectedCount, state.hiddenSelectedCount))
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmTrash = false
                    viewModel.trashSelected()
                }) {
                    // The confirm label repeats the count and uses the error colour to mark the
                    // action as destructive.
                    Text(pluralStringResource(R.plurals.trash_confirm_action, count, count), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmTrash = false }, content = ComposableSingletonsGalleryScreenKt.trashCancelText)
            },
        )
    }
    // The hidden-items dialog offers three answers: the confirm button hands off the whole
    // selection, and the dismiss row holds cancel and visible-only. Each answer clears
    // pendingHandOff first, which closes the dialog.
    pendingHandOff?.let { action ->
        AlertDialog(
            onDismissRequest = { pendingHandOff = null },
            title = ComposableSingletonsGalleryScreenKt.moveHiddenTitle,
            text = {
                Text(pluralStringResource(R.plurals.gallery_move_hidden_body, state.hiddenSelectedCount, state.hiddenSelectedCount))
            },
            confirmButton = {
                TextButton(onClick = {
                    pendingHandOff = null
                    action(state.selected)
                }) { Text(stringResource(R.string.gallery_move_all)) }
            },
            dismissButton = {
                Row {
                    // Cancel drops the parked action without calling it.
                    TextButton(
                        onClick = { pendingHandOff = null },
                        content = ComposableSingletonsGalleryScreenKt.moveHiddenCancelText,
                    )
                    // The visible refs go into a HashSet for constant-time lookups, and the
                    // selection is filtered against them. Example: selected {a, b, c} with visible
                    // {a, c, d} hands off {a, c}.
                    TextButton(onClick = {
                        pendingHandOff = null
                        val visible = state.visible.mapTo(HashSet()) { it.ref }
                        action(state.selected.filterTo(HashSet()) { it in visible })
                    }) { Text(stringResource(R.string.gallery_move_visible_only)) }
                }
            },
        )
    }
}

/** "N items", "N of M items" under filters, or the selection summary while selecting. */
@Composable
private fun countLine(state: GalleryUiState): String = when {
    // The summary joins the count, the total size and, only when some are hidden, a hidden-count
    // part with " · ". listOfNotNull drops the null hidden part, so no stray separator appears
    // when nothing is hidden.
    state.selectionMode -> listOfNotNull(
        pluralStringResource(R.plurals.gallery_sel_summary, state.selected.size, state.selected.size),
        formatBytes(state.selectedBytes),
        if (state.hiddenSelectedCount > 0) {
            pluralStringResource(R.plurals.gallery_sel_hidden, state.hiddenSelectedCount, state.hiddenSelectedCount)
        } else {
            null
        },
    ).joinToString(" · ")
    // A mismatch between visible and total means filters are removing items. Example: 12 visible
    // of 40 total gives the "12 of 40" form; 40 of 40 gives the plain plural count.
    state.visible.size != state.totalCount ->
        stringResource(R.string.gallery_media_count_filtered, state.visible.size, state.totalCount)
    else -> pluralStringResource(R.plurals.gallery_media_count, state.totalCount, state.totalCount)
}

/**
 * Each notice kind maps to its own text; counts go in as format arguments, and the trash failure
 * carries its message.
 */
@Composable
private fun noticeText(notice: GalleryNotice): String = when (notice) {
    is GalleryNotice.SelectionPruned -> stringResource(R.string.gallery_notice_pruned, notice.count)
    is GalleryNotice.Trashed -> pluralStringResource(R.plurals.trash_notice_done, notice.count, notice.count)
    // TrashDenied is matched by value, since it carries no data.
    GalleryNotice.TrashDenied -> stringResource(R.string.trash_notice_denied)
    is GalleryNotice.TrashFailed -> stringResource(R.string.trash_notice_failed, notice.message)
    is GalleryNotice.OverrideApplied -> stringResource(R.string.gallery_notice_override_applied, notice.count)
    is GalleryNotice.OverrideCleared -> stringResource(R.string.gallery_notice_override_cleared, notice.count)
    is GalleryNotice.OverrideFailed -> stringResource(R.string.gallery_notice_override_failed, notice.count)
}

/** One chip per active filter dimension; tapping a chip removes that dimension. */
@Composable
private fun ActiveFilters(state: GalleryUiState, viewModel: GalleryViewModel, clearFilters: () -> Unit) {
    // f is compared with a freshly built default GalleryFilterState to decide whether any
    // dimension is set.
    val f = state.filter
    // With the default filter and subfolders off there is nothing to show, so no empty row takes
    // up space.
    if (f == GalleryFilterState() && !state.includeSubfolders) return
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every kind other than IMAGE gets the video label. Removing this chip sets the kinds to
        // an empty set, which is the no-filter case.
        if (f.kinds.isNotEmpty()) {
            val kinds = f.kinds.map { stringResource(if (it == MediaKind.IMAGE) R.string.gallery_type_photo else R.string.gallery_type_video) }
            ActiveChip(R.string.gallery_filter_type, kinds.joinToString()) { viewModel.setKinds(emptySet()) }
        }
        if (f.orientations.isNotEmpty()) {
            // Each orientation shows its own label resource, joined into one chip.
            val labels = f.orientations.map { stringResource(it.labelRes()) }
            ActiveChip(R.string.gallery_filter_orientation, labels.joinToString(), viewModel::clearOrientations)
        }
        if (f.extensions.isNotEmpty()) {
            // Extensions are sorted so the chip text does not change with the set's iteration
            // order.
            ActiveChip(R.string.gallery_filter_extension, f.extensions.sorted().joinToString(), viewModel::clearExtensions)
        }
        if (f.date != DatePreset.ANY) {
            // Both ends are read into locals so the null checks below smart-cast them.
            val start = f.customRange.start
            val end = f.customRange.end
            // The range text is used only for a custom preset with both ends set. A custom preset
            // with a missing end falls back to the preset's own label.
            val label = if (f.date == DatePreset.CUSTOM && start != null && end != null) {
                formatBrRange(start, end)
            } else {
                stringResource(f.date.labelRes())
            }
            // Removing the date chip resets the preset to ANY, which also hides this chip.
            ActiveChip(R.string.gallery_filter_date, label) { viewModel.setDatePreset(DatePreset.ANY) }
        }
        if (f.size != SizeBand.ANY) {
            // Removing the size chip resets the band to ANY.
            ActiveChip(R.string.gallery_filter_size, stringResource(f.size.labelRes())) { viewModel.setSizeBand(SizeBand.ANY) }
        }
        if (f.onlyUnorganized) {
            // The unorganized chip has no dimension prefix, so it uses AppChip directly instead of
            // ActiveChip.
            AppChip(true, { viewModel.setOnlyUnorganized(false) }, stringResource(R.string.gallery_active_unorganized), Icons.Filled.Close)
        }
        if (state.includeSubfolders) {
            // The subfolder option is not part of GalleryFilterState, so it gets its own chip
            // here.
            AppChip(true, { viewModel.setIncludeSubfolders(false) }, stringResource(R.string.gallery_active_subfolders), Icons.Filled.Close)
        }
        // The clear-all button depends only on the filter. With only subfolders on, the row holds
        // just the subfolder chip.
        if (f != GalleryFilterState()) {
            TextButton(onClick = clearFilters, content = ComposableSingletonsGalleryScreenKt.clearFiltersText)
        }
    }
}

@Composable
private fun ActiveChip(dimension: Int, values: String, onRemove: () -> Unit) {
    // The label reads as "dimension: values", and tapping anywhere on the chip removes that
    // dimension.
    AppChip(selected = true, onClick = onRemove, label = "${stringResource(dimension)}: $values", icon = Icons.Filled.Close)
}

/** The flat grid, newest first by default; each cell is a [MediaGridItemContent]. */
@Composable
private fun MediaGrid(
    state: GalleryUiState,
    viewModel: GalleryViewModel,
    gridState: LazyStaggeredGridState,
    highlightKey: String?,
) {
    // Adaptive(112.dp) fits as many columns of at least 112 dp as the width allows.
    val cells: List<MediaItem> = state.visible
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Adaptive(112.dp),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(start = 12.dp, top = 4.dp, end = 12.dp, bottom = 16.dp),
        verticalItemSpacing = 6.dp,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The key is built from each item's ref.stableKey(), the same key the highlight is matched
        // against. The cell index passed to MediaGridItemContent indexes into the same cells list.
        items(
            count = cells.size,
            key = IndexedItemKey({ (it as MediaItem).ref.stableKey() }, cells),
            contentType = IndexedItemPlaceholder(cells),
        ) { index ->
            MediaGridItemContent(index, cells, state, highlightKey, viewModel)
        }
    }
}

/** The actions on the selection: hand-offs, orientation, trash, and the selection commands. */
@Composable
private fun SelectionBar(
    viewModel: GalleryViewModel,
    trashing: Boolean,
    onOrganizeFromFolder: ((Set<MediaRef>) -> Unit)?,
    onTransfer: ((Set<MediaRef>) -> Unit)?,
    handOff: ((Set<MediaRef>) -> Unit) -> Unit,
    onTrash: () -> Unit,
) {
    // The bar holds up to three rows: hand-offs, orientation and trash, then the selection
    // commands.
    BottomActionBar {
        // The hand-off row is left out entirely when both callbacks are null.
        if (onOrganizeFromFolder != null || onTransfer != null) {
            ActionRow {
                if (onOrganizeFromFolder != null) {
                    // Alone, the move label may wrap; beside the send label both stay on one line.
                    TextButton(
                        onClick = { handOff(onOrganizeFromFolder) },
                        content = if (onTransfer != null) {
                            ComposableSingletonsGalleryScreenKt.moveLabelCompact
                        } else {
                            ComposableSingletonsGalleryScreenKt.moveLabelWrapping
                        },
                    )
                }
                if (onTransfer != null) {
                    // Send has a single fixed label.
                    TextButton(onClick = { handOff(onTransfer) }, content = ComposableSingletonsGalleryScreenKt.sendToComputerLabel)
                }
            }
        }
        ActionRow {
            // This only opens the correction dialog, through the remembered action; the dialog
            // itself shows when the state's correctionOpen is set.
            TextButton(onClick = remember(viewModel) { OpenCorrectionAction(viewModel) }) {
                Text(stringResource(R.string.gallery_sel_orientation))
            }
            // The trash button exists only when the view model reports trash as available. It is
            // disabled while a trash run is in progress, so it cannot start twice.
            if (viewModel.trashAvailable) {
                TextButton(onClick = onTrash, enabled = !trashing) {
                    Text(stringResource(R.string.trash_action), color = MaterialTheme.colorScheme.error)
                }
            }
        }
        // All three selection commands use action objects remembered per view model.
        ActionRow {
            TextButton(onClick = remember(viewModel) { SelectAllVisibleAction(viewModel) }) {
                Text(stringResource(R.string.gallery_sel_all_visible))
            }
            TextButton(onClick = remember(viewModel) { InvertVisibleAction(viewModel) }) {
                Text(stringResource(R.string.gallery_sel_invert))
            }
            TextButton(onClick = remember(viewModel) { ClearSelectionAction(viewModel) }) {
                Text(stringResource(R.string.gallery_sel_clear))
            }
        }
    }
}

/** Manual orientation for the selection: one choice per orientation, remove, or cancel. */
@Composable
private fun CorrectionDialog(viewModel: GalleryViewModel) {
    // The same dismiss action serves the outside tap and the cancel button.
    val dismiss = remember(viewModel) { DismissCorrectionAction(viewModel) }
    AlertDialog(
        onDismissRequest = dismiss,
        title = ComposableSingletonsGalleryScreenKt.correctionTitle,
        text = {
            Column {
                // UNKNOWN is not offered, so every button sets a concrete orientation on the
                // selection.
                Orientation.entries.filter { it != Orientation.UNKNOWN }.forEach { orientation ->
                    TextButton(onClick = { viewModel.applyManualOrientation(orientation) }) {
                        Text(stringResource(orientation.labelRes()))
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = remember(viewModel) { ClearManualOrientationAction(viewModel) },
                content = ComposableSingletonsGalleryScreenKt.removeCorrectionText,
            )
        },
        dismissButton = {
            TextButton(onClick = dismiss, content = ComposableSingletonsGalleryScreenKt.correctionCancelText)
        },
    )
}
