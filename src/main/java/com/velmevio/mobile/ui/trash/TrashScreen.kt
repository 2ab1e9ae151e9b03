/*
 * Renders the trash list from a TrashViewModel's state flow and sends user actions back to it.
 * TrashScreen collects uiState, calls refresh on each resume, and builds a Scaffold whose bottom
 * button calls askEmpty. A non-null confirming list then shows a dialog wired to confirmEmpty and
 * dismissConfirmation. The list body picks one status row by a fixed priority, then adds the
 * partial-access and scope rows and one TrashItem per entry. noticeText maps each TrashNotice to a
 * localized string, and TrashItem derives a days-left label from the injected clock.
 */
package com.velmevio.mobile.ui.trash

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.TrashedMedia
import com.velmevio.mobile.ui.common.formatBytes
import com.velmevio.mobile.ui.gallery.MediaAccess

/**
 * Milliseconds in 24 hours; TrashItem divides by it to turn the gap until expiry into whole days.
 */
private const val DAY_MS = 86_400_000L

/** Test tag of the empty-trash button. */
const val TRASH_EMPTY_BUTTON_TAG = "trash_empty_button"

/** Test tag of the confirmation dialog's destructive action. */
const val TRASH_CONFIRM_BUTTON_TAG = "trash_confirm_button"

/**
 * The Trash tab, driven by a [TrashViewModel]. Behaviour:
 *  - refreshes every time the screen is resumed;
 *  - no read access → placeholder only; PARTIAL → partial-access notice;
 *  - the empty-trash action opens a confirmation dialog with the count
 *    and total size of the selection;
 *  - during deletion back navigation is blocked;
 *  - item labels are computed with the injectable [nowMs].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrashScreen(
    model: TrashViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    nowMs: () -> Long = remember { System::currentTimeMillis },
) {
    // The screen recomposes whenever the view model publishes a new state, and every decision
    // below reads this one snapshot.
    val state by model.uiState.collectAsState()
    // The effect is keyed on model, so passing a different view model instance restarts it.
    LifecycleResumeEffect(model) {
        model.refresh()
        // Nothing needs undoing on pause, so the required cleanup block is left empty.
        onPauseOrDispose { }
    }
    BackHandler(enabled = state.isDeleting) { /* back is swallowed while deleting */ }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.empty_trash_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack, enabled = !state.isDeleting) {
                        Icon(Icons.Outlined.ArrowBack, contentDescription = stringResource(R.string.gallery_back))
                    }
                },
            )
        },
        bottomBar = {
            if (state.items.isNotEmpty()) {
                // The button appears only when there are items and stays disabled while canEmpty
                // is false. Tapping it asks the model to open the confirmation and does not delete
                // anything directly.
                Button(
                    onClick = { model.askEmpty() },
                    enabled = state.canEmpty,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(16.dp)
                        .testTag(TRASH_EMPTY_BUTTON_TAG),
                ) {
                    // While isDeleting is true the label shows a progress text. Otherwise it shows
                    // the item count, so 3 items formats the action string with 3.
                    Text(
                        if (state.isDeleting) {
                            stringResource(R.string.empty_trash_deleting)
                        } else {
                            stringResource(R.string.empty_trash_action, state.items.size)
                        },
                    )
                }
            }
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The notice row sits above every other row and is keyed, so it keeps its identity as
            // rows around it appear or vanish.
            state.notice?.let { notice ->
                item(key = "notice") {
                    Text(noticeText(notice), color = MaterialTheme.colorScheme.primary)
                }
            }
            when {
                // Only the first matching branch renders, in this order: no read access, load
                // failure, loading text, empty text, summary. A failed load without read access
                // therefore shows only the no-access text.
                !state.access.canRead -> item {
                    Text(stringResource(R.string.empty_trash_no_access))
                }
                // The retry button runs the same refresh that is called on resume.
                state.loadFailed -> item {
                    Column {
                        Text(stringResource(R.string.empty_trash_load_failed))
                        TextButton(onClick = { model.refresh() }) {
                            Icon(Icons.Outlined.Refresh, contentDescription = null)
                            Text(stringResource(R.string.empty_trash_retry))
                        }
                    }
                }
                // The loading text appears only while the list is still empty. During a reload
                // that already has items, the summary stays and the list is not blanked. The
                // polite live region lets screen readers announce the text.
                state.isLoading && state.items.isEmpty() -> item {
                    Text(
                        stringResource(R.string.trash_loading),
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    )
                }
                state.items.isEmpty() -> item { Text(stringResource(R.string.empty_trash_empty)) }
                else -> item(key = "summary") {
                    // The item count picks the plural form and is also the first format argument,
                    // followed by the formatted total size.
                    Text(
                        pluralStringResource(R.plurals.empty_trash_summary, state.items.size, state.items.size, formatBytes(state.totalBytes)),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
            // This row is added after the status row no matter which branch ran.
            if (state.access == MediaAccess.PARTIAL) {
                item(key = "partial") { Text(stringResource(R.string.empty_trash_partial)) }
            }
            // The scope row always renders, even with no access or an empty list.
            item(key = "scope") { Text(stringResource(R.string.empty_trash_scope)) }
            // Keys combine kind and id, so a photo and a video that share an id stay distinct list
            // items.
            items(state.items, key = { "${it.ref.kind}:${it.ref.id}" }) { media ->
                TrashItem(media, nowMs = nowMs)
            }
        }
    }

    // The dialog exists only while the model holds a selection. Its count and size are computed
    // from that selection by summing sizeBytes, not read from state.totalBytes.
    state.confirming?.let { selected ->
        AlertDialog(
            onDismissRequest = { model.dismissConfirmation() },
            title = { Text(stringResource(R.string.empty_trash_confirm_title)) },
            text = {
                val total = selected.sumOf { it.sizeBytes }
                Text(
                    stringResource(
                        R.string.empty_trash_confirm_body,
                        selected.size,
                        formatBytes(total),
                    ),
                )
            },
            confirmButton = {
                Button(onClick = { model.dismissConfirmation() }) {
                    Text(stringResource(R.string.trash_confirm_cancel))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { model.confirmEmpty() },
                    modifier = Modifier.testTag(TRASH_CONFIRM_BUTTON_TAG),
                ) {
                    Text(
                        stringResource(R.string.empty_trash_confirm_action, selected.size),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
        )
    }
}

/**
 * This must be called during composition because string resources are read there. Emptied picks a
 * plural by its count, and Failed inserts its message into the string.
 */
@Composable
private fun noticeText(notice: TrashNotice): String = when (notice) {
    is TrashNotice.Emptied -> pluralStringResource(R.plurals.empty_trash_done, notice.count, notice.count)
    TrashNotice.NothingLeft -> stringResource(R.string.empty_trash_nothing_left)
    TrashNotice.RecheckFailed -> stringResource(R.string.empty_trash_recheck_failed)
    TrashNotice.Denied -> stringResource(R.string.trash_notice_denied)
    is TrashNotice.Failed -> stringResource(R.string.trash_notice_failed, notice.message)
}

/**
 * One trashed file: its name, kind, size and the whole days left until the system deletes it
 * (rounded up, never below zero).
 */
@Composable
private fun TrashItem(media: TrashedMedia, nowMs: () -> Long) {
    // This is ceiling division: adding DAY_MS - 1 before dividing rounds any partial day up. For
    // example, 1.5 days left (129,600,000 ms) gives (129,600,000 + 86,399,999) / 86,400,000 = 2.
    // An item already past expiry can give a negative result, which is clamped to 0.
    val days = ((media.expiresAtMs - nowMs() + DAY_MS - 1) / DAY_MS).coerceAtLeast(0L).toInt()
    // Any kind other than VIDEO gets the photo label and the photo icon.
    val isVideo = media.ref.kind == MediaKind.VIDEO
    ListItem(
        headlineContent = { Text(media.displayName) },
        supportingContent = {
            Text(
                listOf(
                    stringResource(if (isVideo) R.string.empty_trash_video else R.string.empty_trash_photo),
                    formatBytes(media.sizeBytes),
                    pluralStringResource(R.plurals.empty_trash_expires, days, days),
                ).joinToString(" · "),
            )
        },
        leadingContent = {
            Icon(if (isVideo) Icons.Outlined.Videocam else Icons.Outlined.Photo, contentDescription = null)
        },
    )
}
