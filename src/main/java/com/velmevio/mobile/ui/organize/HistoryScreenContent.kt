package com.velmevio.mobile.ui.organize

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.organize.HistoryItem
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.Button
import com.velmevio.mobile.ui.components.ToneBadge
import com.velmevio.mobile.ui.components.color
import com.velmevio.mobile.ui.organize.ComposableSingletonsHistoryScreenKt as Pieces

private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

/**
 * The operation history: operations newest first, one opened with its items, and "verify
 * pending", which settles what a run left waiting without moving any file again.
 */
@Composable
fun HistoryScreen(
    model: HistoryViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by model.state.collectAsState()
    val open = state.openId != null
    // Back closes an opened operation before it leaves the screen.
    BackHandler(enabled = open) { model.close() }
    val onOpen = remember(model) { OpenAction(model) }
    // The list is read on every resume, the first included: a tab restored with its saved entry keeps its model.
    LifecycleResumeEffect(model) {
        model.load()
        onPauseOrDispose { }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = Pieces.historyTitle,
                navigationIcon = {
                    if (open) {
                        BackNavigationButton(onClick = model::close, contentDescription = stringResource(R.string.history_back_list))
                    } else {
                        BackNavigationButton(onClick = onBack, contentDescription = stringResource(R.string.history_back))
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { VerifyPendingBlock(state, remember(model) { VerifyPendingAction(model) }) }
            if (open) {
                state.openEntry?.let { entry -> item { HistoryEntryCard(entry, onClick = null) } }
                item(content = Pieces.itemsHeading)
                when {
                    state.openLoading -> item(content = Pieces.itemsLoadingMessage)
                    state.openFailed -> item(content = Pieces.itemsFailedMessage)
                }
                items(state.openItems, key = { "${it.ref.volume}:${it.ref.kind.name}:${it.ref.id}" }) { HistoryItemRow(it) }
            } else {
                when {
                    state.failed -> item(content = Pieces.failedMessage)
                    // A reload keeps the list it already shows.
                    state.entries.isEmpty() && state.loading -> item(content = Pieces.loadingMessage)
                    state.entries.isEmpty() -> item(content = Pieces.emptyMessage)
                }
                items(state.entries, key = { it.id }) { entry ->
                    HistoryEntryCard(entry, onClick = remember(entry) { OpenEntryAction(onOpen, entry) })
                }
            }
        }
    }
}

@Composable
private fun VerifyPendingBlock(state: HistoryUiState, onVerify: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.history_verify_title), style = MaterialTheme.typography.titleSmall)
        Text(
            stringResource(R.string.history_verify_body),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Button(onClick = onVerify, enabled = !state.reconciling, content = Pieces.verifyText)
        when {
            state.reconciling -> Text(stringResource(R.string.history_verifying))
            state.blockedByActiveOperation -> Text(stringResource(R.string.history_blocked), color = MaterialTheme.colorScheme.error)
            state.reconcileFailed -> Text(stringResource(R.string.history_report_failed), color = MaterialTheme.colorScheme.error)
            else -> state.report?.let { r ->
                Text(stringResource(R.string.history_report, r.decided, r.completed, r.failed, r.unverified))
                if (r.kept > 0) Text(stringResource(R.string.history_report_kept, r.kept))
            }
        }
    }
}

/** One operation; [onClick] opens it, and is null for the header of the opened one. */
@Composable
private fun HistoryEntryCard(entry: HistoryEntry, onClick: (() -> Unit)?) {
    val style = operationStyleOf(entry.status, entry.countsByState)
    val openLabel = stringResource(R.string.history_open_detail)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClickLabel = openLabel, onClick = onClick) else Modifier),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Row(modifier = Modifier.padding(12.dp)) {
            ToneBadge(tone = style.tone, icon = style.icon, size = 32.dp)
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(dateText(entry.createdAtMs), style = MaterialTheme.typography.labelMedium)
                Text(stringResource(style.titleRes), style = MaterialTheme.typography.titleSmall, color = style.tone.color())
                Text(stringResource(R.string.history_policy, text(policyText(entry.policy))), style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    CountText(entry, ItemState.COMPLETED, R.string.history_counts_moved)
                    CountText(entry, ItemState.SKIPPED, R.string.history_counts_skipped)
                    CountText(entry, ItemState.FAILED, R.string.history_counts_failed)
                    CountText(entry, ItemState.CANCELLED, R.string.history_counts_cancelled)
                }
                entry.destinations.firstOrNull()?.let {
                    Text(
                        stringResource(R.string.history_destination, it),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (entry.destinations.size > 1) {
                    Text(stringResource(R.string.history_more_destinations, entry.destinations.size - 1), style = MaterialTheme.typography.bodySmall)
                }
                if (entry.needsAttention) {
                    Text(stringResource(R.string.history_attention), style = MaterialTheme.typography.labelMedium, color = ResultTone.WARNING.color())
                }
            }
        }
    }
}

/** A state's count; a state no item is in shows nothing. */
@Composable
private fun CountText(entry: HistoryEntry, state: ItemState, res: Int) {
    val n = entry.countsByState[state] ?: 0
    if (n > 0) Text(stringResource(res, n), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun dateText(epochMs: Long): String {
    val zone = ZoneId.systemDefault()
    val at = Instant.ofEpochMilli(epochMs).atZone(zone)
    return when (dayRelationOf(epochMs, System.currentTimeMillis(), zone)) {
        DayRelation.TODAY -> stringResource(R.string.history_day_today, TIME.format(at))
        DayRelation.YESTERDAY -> stringResource(R.string.history_day_yesterday, TIME.format(at))
        DayRelation.OTHER -> DATE_TIME.format(at)
    }
}

@Composable
private fun HistoryItemRow(item: HistoryItem) {
    val style = itemStyleOf(item.state)
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        ToneBadge(tone = style.tone, icon = style.icon, size = 32.dp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                stringResource(R.string.history_item_row, item.sourceName, item.target.relativePath + item.targetName),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(stringResource(style.labelRes), style = MaterialTheme.typography.labelMedium, color = style.tone.color())
            reasonText(item.reason)?.let {
                Text(text(it), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
