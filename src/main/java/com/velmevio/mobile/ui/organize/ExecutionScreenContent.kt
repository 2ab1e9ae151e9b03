package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R
import com.velmevio.mobile.ui.common.ActionRow
import com.velmevio.mobile.ui.common.BottomActionBar
import com.velmevio.mobile.ui.common.Button
import com.velmevio.mobile.ui.common.OutlinedButton
import com.velmevio.mobile.ui.components.CountCard
import com.velmevio.mobile.ui.components.ToneBadge
import com.velmevio.mobile.ui.components.color
import com.velmevio.mobile.ui.organize.ComposableSingletonsExecutionScreenKt as Pieces

/**
 * Runs a committed plan and shows it: the stage, the file being moved and the counts while it
 * runs, then the outcome and the items that were not moved. Both the organize flow and the
 * profile run show it; [onRetry] is offered only after a refused or failed write consent.
 */
@Composable
fun ExecutionScreen(
    viewModel: ExecutionViewModel,
    onHistory: () -> Unit,
    onBackToGallery: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsState()
    val running = state.phase == ExecutionPhase.RUNNING
    // The screen must not sleep while files are moving.
    if (running) KeepScreenOn()

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = Pieces.executionTopBar,
        bottomBar = {
            BottomActionBar {
                if (running) {
                    // Once cancelling, the button gives way to the cancelling note in the list.
                    if (!state.cancelRequested) {
                        OutlinedButton(
                            onClick = viewModel::cancel,
                            modifier = Modifier.fillMaxWidth(),
                            content = Pieces.cancelText,
                        )
                    }
                } else {
                    if (state.needsVerification) {
                        OutlinedButton(onClick = onHistory, modifier = Modifier.fillMaxWidth(), content = Pieces.checkPendingText)
                    }
                    if (state.canRetryFresh) {
                        Button(
                            onClick = { if (viewModel.restartWithFreshPlan()) onRetry() },
                            modifier = Modifier.fillMaxWidth(),
                            content = Pieces.retryLabel,
                        )
                    }
                    ActionRow {
                        OutlinedButton(onClick = onBackToGallery, modifier = Modifier.weight(1f), content = Pieces.backToGalleryText)
                        Button(onClick = onHistory, modifier = Modifier.weight(1f), content = Pieces.viewHistoryText)
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { if (running) ExecutionProgressBlock(state) else ExecutionOutcomeBlock(state) }
            item { ExecutionCountCards(state.counts) }
            if (running && state.cancelRequested) item(content = Pieces.cancellingMessage)
            if (state.rows.isNotEmpty()) {
                item(content = Pieces.resultRowsHeading)
                items(state.rows) { row -> ExecutionRowItem(row) }
            }
        }
    }
}

@Composable
private fun StyleHeader(tone: ResultTone, icon: ResultIcon, title: String, body: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ToneBadge(tone = tone, icon = icon)
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun ExecutionProgressBlock(state: ExecutionUiState) {
    val style = stageStyleOf(state.stage)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        StyleHeader(style.tone, style.icon, stringResource(style.titleRes), stringResource(style.bodyRes))
        // The total is unknown until the first progress report.
        if (state.total > 0) {
            LinearProgressIndicator(progress = { state.done.toFloat() / state.total }, modifier = Modifier.fillMaxWidth())
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Text(stringResource(R.string.exec_processed_value, state.done, state.total), style = MaterialTheme.typography.bodyMedium)
        state.currentName?.let {
            Text(
                stringResource(R.string.exec_current_file, it),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun ExecutionOutcomeBlock(state: ExecutionUiState) {
    val style = executionStyleOf(state)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        StyleHeader(style.tone, style.icon, stringResource(style.titleRes), stringResource(style.messageRes))
        Text(stringResource(R.string.result_total, state.total), style = MaterialTheme.typography.bodyMedium)
        state.error?.let { Text(text(it), color = MaterialTheme.colorScheme.error) }
        if (state.pendingCount > 0) Text(stringResource(R.string.result_pending, state.pendingCount))
        if (state.historyUnreadable) {
            Text(stringResource(R.string.result_history_unreadable), color = MaterialTheme.colorScheme.error)
        }
        if (state.canRetryFresh) {
            Text(
                stringResource(R.string.result_retry_note),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun ExecutionCountCards(counts: ExecutionCounts) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CountCard(
                value = counts.completed,
                label = stringResource(R.string.result_card_moved),
                tone = ResultTone.SUCCESS,
                icon = ResultIcon.CHECK,
                modifier = Modifier.weight(1f),
                note = stringResource(R.string.result_card_moved_note),
            )
            CountCard(
                value = counts.skipped,
                label = stringResource(R.string.result_card_skipped),
                tone = ResultTone.WARNING,
                icon = ResultIcon.SKIP,
                modifier = Modifier.weight(1f),
                note = stringResource(R.string.result_card_skipped_note),
            )
            CountCard(
                value = counts.failed,
                label = stringResource(R.string.result_card_failed),
                tone = ResultTone.ERROR,
                icon = ResultIcon.ERROR,
                modifier = Modifier.weight(1f),
                note = stringResource(R.string.result_card_failed_note),
            )
        }
        if (counts.cancelled > 0) {
            Text(stringResource(R.string.result_cancelled_count, counts.cancelled), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun ExecutionRowItem(row: ExecutionRow) {
    val style = itemStyleOf(row.state)
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        ToneBadge(tone = style.tone, icon = style.icon, size = 32.dp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(row.name, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(stringResource(style.labelRes), style = MaterialTheme.typography.labelMedium, color = style.tone.color())
            row.reason?.let {
                Text(text(it), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
