/*
 * Shows a preview of an organize run before any file is moved. The screen collects the view
 * model's state and picks one of three bodies from its phase: a spinner while building, an error
 * with a retry button on failure, or the ready list. The ready list shows the destination and
 * naming policy, then the counts, then one checkbox row per item, and each toggle goes back
 * through setIncluded. The bottom bar's confirm button is enabled by canConfirm, and it navigates
 * on only when confirm() accepts.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.ui.common.BottomActionBar
import com.velmevio.mobile.ui.common.Button
import com.velmevio.mobile.ui.common.MediaThumbnail
import com.velmevio.mobile.ui.common.TextButton
import com.velmevio.mobile.ui.organize.ComposableSingletonsPreviewScreenKt as Pieces

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PreviewScreen(
    viewModel: PreviewViewModel,
    onBack: () -> Unit,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The `by` delegate reads the latest collected state on each access, so every new state from
    // the view model recomposes the whole screen with fresh values.
    val s by viewModel.state.collectAsState()

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = Pieces.previewTitle,
                navigationIcon = {
                    TextButton(onClick = onBack, content = Pieces.changeDestinationText)
                },
            )
        },
        bottomBar = {
            BottomActionBar {
                Text(
                    stringResource(R.string.organize_preview_immutable),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    stringResource(R.string.organize_preview_nothing_written),
                    style = MaterialTheme.typography.labelMedium,
                )
                // The button is disabled while canConfirm is false. Even when it is clicked,
                // onStart runs only if viewModel.confirm() returns true, so the view model can
                // still refuse to move on.
                Button(
                    onClick = { if (viewModel.confirm()) onStart() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = s.canConfirm,
                ) {
                    // The confirm label is formatted with the current toMove value from state, so
                    // the number on the button follows inclusion toggles as state updates.
                    Text(stringResource(R.string.organize_preview_confirm, s.toMove))
                }
            }
        },
    ) { pad ->
        when (s.phase) {
            PreviewPhase.BUILDING -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pad)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator()
                Text(
                    stringResource(R.string.organize_preview_building),
                    modifier = Modifier.padding(top = 12.dp),
                )
            }

            PreviewPhase.FAILED -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pad)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // If failure is null, the text falls back to an empty string, so the column shows
                // only the retry button.
                Text(
                    text = s.failure?.let { text(it) } ?: "",
                    color = MaterialTheme.colorScheme.error,
                )
                // Retry is handed to the view model. Any change of phase, such as going back to
                // BUILDING, comes back through the collected state rather than from here.
                TextButton(onClick = viewModel::retry, content = Pieces.retryText)
            }

            // Only the READY phase builds the list. The toggle callback forwards the row's ref and
            // the new checked value to setIncluded.
            PreviewPhase.READY -> PreviewBody(s, pad, viewModel::setIncluded)
        }
    }
}

@Composable
private fun PreviewBody(s: PreviewUiState, pad: PaddingValues, onToggle: (MediaRef, Boolean) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(pad),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Header: destination and naming policy.
        item {
            Column {
                Text(
                    stringResource(R.string.organize_preview_destination, s.destinationLabel),
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    stringResource(R.string.organize_preview_policy, text(policyText(s.policy))),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        item {
            PreviewCounts(s)
        }
        // When nothing can be confirmed, a message item is placed between the counts and the rows.
        if (!s.canConfirm) {
            item(content = Pieces.nothingToMoveMessage)
        }
        // LazyColumn needs unique keys, so the key joins id and kind name. Two refs with id 42 but
        // different kinds still get distinct keys, and a row keeps its checkbox state when the
        // list reorders.
        items(s.rows, key = { "${it.ref.id}:${it.ref.kind.name}" }) { row ->
            PreviewRowItem(row) { checked -> onToggle(row.ref, checked) }
        }
    }
}

@Composable
private fun PreviewCounts(s: PreviewUiState) {
    // A null counts value makes this composable return early, so the counts block is simply left
    // out and no placeholder appears.
    val c = s.counts ?: return
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            stringResource(R.string.organize_preview_count_move, c.toMove),
            style = MaterialTheme.typography.titleSmall,
        )
        // The renamed and excluded lines appear only when their value is above zero, so zero
        // counts add no noise.
        if (c.renamed > 0) {
            Text(stringResource(R.string.organize_preview_count_renamed, c.renamed))
        }
        if (s.excludedCount > 0) {
            Text(stringResource(R.string.organize_preview_count_excluded, s.excludedCount))
        }
        // Sorting by the reason's enum ordinal gives the skipped lines a fixed order whatever the
        // map's iteration order. Each reason yields one line from its count n and its reason text.
        c.skippedByReason.entries.sortedBy { it.key.ordinal }.forEach { (reason, n) ->
            Text(
                text(UiText.Res(R.string.organize_preview_skipped_line, listOf(n, issueText(reason)))),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun PreviewRowItem(row: PreviewRow, onToggle: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = row.included, onCheckedChange = onToggle)
        MediaThumbnail(row.item, false, {}, {}, Modifier.width(56.dp))
        // weight(1f) gives the text column whatever width is left after the checkbox and the 56dp
        // thumbnail, so long names are cut to one ellipsized line.
        Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
            Text(
                row.item.displayName,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            val sub = previewLine(row)
            // The subtitle from previewLine is drawn in the error color when the row has an issue,
            // and in the muted variant color otherwise.
            Text(
                text(sub),
                style = MaterialTheme.typography.labelMedium,
                color = if (row.issue != null) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
    }
}
