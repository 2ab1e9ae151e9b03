/*
 * Renders the destination step of the organize flow as one Compose screen. It is driven by a
 * single DestinationUiState collected from DestinationViewModel. Each user action goes straight to
 * a view model method, and the next state emission recomposes the tree, so the screen holds no UI
 * state of its own. The scaffold stacks a header with the selected count, then a scrolling list of
 * issues, the rule banner, folder options, a typed destination field and policy rows. A bottom
 * bar's primary button leaves only after the view model confirms, and a new-folder sheet is drawn
 * over everything while state.newFolder is set.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.BottomActionBar
import com.velmevio.mobile.ui.common.Button
import com.velmevio.mobile.ui.common.OutlinedButton
import com.velmevio.mobile.ui.common.ActionRow
import com.velmevio.mobile.ui.common.TextButton
import com.velmevio.mobile.ui.components.InfoBanner
import com.velmevio.mobile.ui.organize.ComposableSingletonsDestinationScreenKt as Pieces

/**
 * The destination chooser: lets the user pick the destination folder and the conflict policy.
 * Continuing is only possible once the view model confirms the destination.
 */
@Composable
fun DestinationScreen(
    viewModel: DestinationViewModel,
    onComplete: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState re-reads the view model's state on each emission, so every read of state
    // below sees the latest snapshot, and any change recomposes this whole function.
    val state by viewModel.state.collectAsState()
    // Composition locals can only be read in composable scope, so the focus manager is captured
    // here. The Done key handler below runs outside that scope and uses this reference to drop
    // focus from the text field.
    val focus = LocalFocusManager.current

    // With contentWindowInsets set to zero, the padding handed to the content covers only the top
    // and bottom bars. The header applies its own status-bar padding instead.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { DestinationHeader(count = state.selectedCount, onBack = onBack) },
        bottomBar = {
            BottomActionBar {
                // The two buttons split the row 1 to 1.5 by weight, so the primary button takes
                // 60% of the width, for example 150 of 250 dp.
                ActionRow {
                    // Cancel leaves through the same onBack callback as the header arrow.
                    OutlinedButton(onClick = onBack, modifier = Modifier.weight(1f), content = Pieces.cancelText)
                    Button(
                        onClick = remember(viewModel, onComplete) {
                            {
                                // The button is already disabled unless canContinue, but the view
                                // model re-checks the destination on click and navigation happens
                                // only when confirmDestination returns true. Keying remember on
                                // viewModel and onComplete keeps one lambda across recompositions
                                // and rebuilds it when either changes.
                                if (viewModel.confirmDestination()) onComplete()
                            }
                        },
                        enabled = state.canContinue,
                        modifier = Modifier.weight(1.5f),
                        content = Pieces.selectText,
                    )
                }
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The issues item appears when any of four conditions holds, and these match the
            // checks inside SelectionIssues. Since && binds tighter than ||, the last line groups
            // as READY and empty. A condition added there must also be added here, or it will
            // never show.
            if (state.phase == SelectionPhase.FAILED ||
                state.missing > 0 ||
                state.unreadable > 0 ||
                state.phase == SelectionPhase.READY && state.selectedCount == 0
            ) {
                item { SelectionIssues(state) }
            }

            item {
                // The banner format takes two lists, images first and then videos. If a kind is
                // absent from allowedTopLevel, orEmpty turns it into an empty list instead of
                // null.
                InfoBanner(
                    message = stringResource(
                        R.string.destination_rule_banner,
                        // Allowed top-level folders per kind, each shown with a trailing slash.
                        DestinationChecks.joinOr(
                            state.allowedTopLevel[MediaKind.IMAGE].orEmpty().map { "$it/" },
                        ),
                        DestinationChecks.joinOr(
                            state.allowedTopLevel[MediaKind.VIDEO].orEmpty().map { "$it/" },
                        ),
                    ),
                    icon = Icons.Filled.Info,
                )
            }

            item(content = Pieces.foldersSectionTitle)

            // Binding folders with val gives a smart cast, so the Loaded branch can read
            // folders.folders directly.
            when (val folders = state.folders) {
                FoldersLoad.Loading -> item(content = Pieces.foldersLoadingMessage)
                FoldersLoad.Failed -> item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(R.string.organize_dest_folders_failed),
                        )
                        // Retry calls retryFolders, while the reload button further down calls
                        // loadFolders. What each one does is left to the view model.
                        TextButton(onClick = viewModel::retryFolders, content = Pieces.retryFoldersText)
                    }
                }
                is FoldersLoad.Loaded -> {
                    if (folders.folders.isEmpty()) {
                        item(content = Pieces.noFoldersMessage)
                    }
                    // LazyColumn throws on duplicate keys, and two volumes can hold the same path,
                    // so the key joins the volume and the path. Options come from state.options,
                    // not from folders.folders, so they are listed even below the empty message.
                    items(state.options, key = { it.folder.volume + ":" + it.path }) { option ->
                        FolderOptionItem(
                            option = option,
                            viewModel = viewModel,
                            state = state,
                        )
                    }
                }
            }

            item {
                // Opens the new-folder sheet; the new folder goes under the picked folder, if any.
                OutlinedButton(
                    onClick = remember(viewModel) { OpenNewFolderAction(viewModel) },
                    modifier = Modifier.fillMaxWidth(),
                    content = Pieces.newFolderLabel,
                )
            }

            item {
                val reload = stringResource(R.string.organize_dest_folders_reload)
                // Reload is shown whatever the folder load state, so the user can refresh while
                // loading or after a failure. The label is resolved first because the trailing
                // content lambda only needs the string.
                OutlinedButton(onClick = viewModel::loadFolders, modifier = Modifier.fillMaxWidth()) {
                    Text(reload)
                }
            }

            item(content = Pieces.customSectionTitle)

            item {
                // Each keystroke goes to setTyped, and the field shows state.typed back, so the
                // view model owns the text. typedCheck drives both the error flag and the
                // supporting lines.
                OutlinedTextField(
                    value = state.typed,
                    onValueChange = viewModel::setTyped,
                    modifier = Modifier.fillMaxWidth(),
                    // Only an invalid destination marks the field as an error.
                    isError = state.typedCheck is DestinationCheck.Invalid,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { focus.clearFocus() }),
                    label = Pieces.customLabel,
                    placeholder = Pieces.customPlaceholder,
                    supportingText = { DestinationSupport(state.typedCheck) },
                )
            }

            item(content = Pieces.policySectionTitle)

            item(content = Pieces.policyNote)

            // Selection is derived by comparing against state.policy, so at most one of the two
            // rows is checked at a time. Any policy value other than RENAME or SKIP leaves both
            // unchecked.
            item {
                PolicyRow(
                    selected = state.policy == ConflictPolicy.RENAME,
                    label = stringResource(R.string.organize_policy_rename),
                    onSelect = { viewModel.setPolicy(ConflictPolicy.RENAME) },
                )
            }
            item {
                PolicyRow(
                    selected = state.policy == ConflictPolicy.SKIP,
                    label = stringResource(R.string.organize_policy_skip),
                    onSelect = { viewModel.setPolicy(ConflictPolicy.SKIP) },
                )
            }
        }
    }

    // The sheet is placed after the Scaffold so it layers over the screen. It shows while
    // state.newFolder is non-null, and the last argument lets the view model close it.
    state.newFolder?.let { newFolder ->
        DestinationNewFolderSheet(
            newFolder,
            viewModel::setNewFolderName,
            remember(viewModel, onComplete) {
                {
                    // Creating the folder and moving on share one result: onComplete runs only if
                    // createFolderAndContinue reports success, so a failed create leaves the sheet
                    // open.
                    if (viewModel.createFolderAndContinue()) onComplete()
                }
            },
            viewModel::closeNewFolder,
        )
    }
}

/**
 * This is the top bar, built by hand. It adds status-bar padding itself because the scaffold's
 * insets are zeroed. count both picks the plural form and fills the format argument, so 1 and 3
 * selected items get different wording.
 */
@Composable
private fun DestinationHeader(count: Int, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 4.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackNavigationButton(
            onClick = onBack,
            contentDescription = stringResource(R.string.organize_back),
        )
        Column(modifier = Modifier.padding(start = 4.dp)) {
            Text(
                text = stringResource(R.string.destination_title),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = pluralStringResource(R.plurals.destination_subtitle_move, count, count),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Every applicable selection problem is listed at once, so the missing and unreadable counts can
 * show together. The when adds at most one phase message, and FAILED is checked before
 * READY-and-empty. The phase messages are shown in a different color from the count lines: the
 * permission message is red and the empty-selection message is plain.
 */
@Composable
private fun SelectionIssues(state: DestinationUiState) {
    Column {
        if (state.missing > 0) {
            Text(
                text = stringResource(R.string.organize_selection_missing, state.missing),
                color = MaterialTheme.colorScheme.error,
            )
        }
        if (state.unreadable > 0) {
            Text(
                text = stringResource(R.string.organize_selection_unreadable, state.unreadable),
                color = MaterialTheme.colorScheme.error,
            )
        }
        when {
            state.phase == SelectionPhase.FAILED ->
                Text(
                    text = stringResource(R.string.organize_resolve_permission),
                    color = MaterialTheme.colorScheme.error,
                )
            state.phase == SelectionPhase.READY && state.selectedCount == 0 ->
                Text(stringResource(R.string.organize_selection_empty))
        }
    }
}

/**
 * Supporting text under the custom field works per case. Empty adds no line at all, Invalid adds
 * one error line per problem in list order, and Valid shows the resolved relative path.
 */
@Composable
private fun DestinationSupport(check: DestinationCheck) {
    when (check) {
        DestinationCheck.Empty -> Unit
        is DestinationCheck.Invalid -> for (problem in check.problems) {
            Text(
                text = problem.text(),
                color = MaterialTheme.colorScheme.error,
            )
        }
        is DestinationCheck.Valid ->
            Text(stringResource(R.string.organize_dest_valid, check.destination.relativePath))
    }
}

/**
 * The whole row is the click target and is at least 48 dp tall. The RadioButton gets a null
 * onClick so selectable handles each click only once, and Role.RadioButton lets accessibility
 * services announce the row as a radio option.
 */
@Composable
private fun PolicyRow(selected: Boolean, label: String, onSelect: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .selectable(selected = selected, onClick = onSelect, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(text = label, modifier = Modifier.padding(start = 8.dp))
    }
}

/**
 * This is the shared heading style for section titles. It is internal so other files in the same
 * module can reuse it, and its top padding separates it from the item above.
 */
@Composable
internal fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 4.dp),
    )
}
