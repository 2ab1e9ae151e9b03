/*
 * Renders one session's results from the view model and lets the user free space by deleting
 * originals the desktop verified. The top bar, system back, done and keep buttons all go through
 * one leave lambda that reports the refs deleted so far. Deletion takes two steps: the card's
 * button opens a confirmation dialog, and only its confirm starts deleteEligibleFiles, which also
 * receives onBack. While deleting, the buttons and back handling are disabled and a progress bar
 * shows. Each file below is one keyed row followed by a spacer.
 */
package com.velmevio.mobile.connect.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.domain.models.ConnectTransferState
import com.velmevio.mobile.connect.ui.ComposableSingletonsTransferResultsScreenKt as Singletons
import com.velmevio.mobile.data.db.ConnectFileEntity
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.formatBytes

/**
 * Results of one session: imported, duplicate, failed and in-progress counts and each file.
 * "Free space" deletes only the originals the desktop verified (after the system's consent);
 * leaving hands the deleted refs to [onBack].
 */
@Composable
fun TransferResultsScreen(
    viewModel: TransferResultsViewModel,
    onBack: (Set<MediaRef>) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    // Saveable, so an open confirmation survives recreation.
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    // Reads the view model's current value at call time rather than the captured state, so refs
    // deleted since the last recomposition are included.
    val leave = { onBack(viewModel.uiState.value.deletedRefs) }
    // Enabled only while no deletion runs; during deletion, back presses pass to other handlers
    // instead of this one.
    BackHandler(enabled = !state.isDeleting, onBack = leave)

    Scaffold(
        topBar = {
            TopAppBar(
                title = Singletons.resultsTitle,
                navigationIcon = { BackNavigationButton(leave, stringResource(R.string.gallery_back)) },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(stringResource(R.string.connect_results_verified, state.verifiedImportedCount))
                    Text(stringResource(R.string.connect_results_duplicates, state.verifiedDuplicatesCount))
                    Text(stringResource(R.string.connect_results_failed, state.failedCount))
                    // The in-progress line appears only while some files are still pending.
                    if (state.pendingCount > 0) {
                        Text("${stringResource(R.string.connect_state_transferring)}: ${state.pendingCount}")
                    }
                }
            }
            item(content = Singletons.largeSpacer)
            // With nothing eligible, the free-space card is replaced by a single done button.
            if (state.eligibleForDeletionRefs.isNotEmpty()) {
                item {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(stringResource(R.string.connect_results_free_space_title), style = MaterialTheme.typography.titleMedium)
                            Text(
                                stringResource(
                                    R.string.connect_results_free_space_body,
                                    state.eligibleForDeletionRefs.size,
                                    formatBytes(state.eligibleDeletionBytes),
                                ),
                            )
                            // During deletion a progress bar shows and both buttons are disabled,
                            // so a second delete cannot start from here.
                            if (state.isDeleting) LinearProgressIndicator(Modifier.fillMaxWidth())
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(
                                    onClick = { confirmDelete = true },
                                    enabled = !state.isDeleting,
                                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                                ) { Text(stringResource(R.string.connect_results_btn_delete)) }
                                // Keeping the originals just leaves with whatever refs were
                                // deleted so far.
                                OutlinedButton(onClick = leave, enabled = !state.isDeleting, content = Singletons.keepOriginalsText)
                            }
                        }
                    }
                }
            } else {
                item {
                    Button(onClick = leave, enabled = !state.isDeleting) { Text(stringResource(R.string.connect_results_btn_done)) }
                }
            }
            // A deletion error adds its message under the buttons, while the counts and files stay
            // shown.
            state.deleteErrorMessage?.let { message ->
                item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp)) }
            }
            item(content = Singletons.largeSpacer)
            val files = state.files
            val fileItem = TransferResultItemContent(files)
            // Files are keyed by fileId, so ids must be unique within the session's list.
            items(
                count = files.size,
                key = TransferResultsKeyFn({ it.fileId }, files),
                contentType = TransferResultsContentTypeFn(TransferResultsNullKey, files),
            ) { index ->
                fileItem(this, index)
                Singletons.smallSpacer(this)
            }
        }
    }

    // The dialog shows the same count and byte total as the card, and only its confirm button
    // starts the deletion.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = Singletons.freeSpaceTitle,
            text = {
                Text(
                    stringResource(
                        R.string.connect_results_delete_confirm_body,
                        state.eligibleForDeletionRefs.size,
                        formatBytes(state.eligibleDeletionBytes),
                    ),
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    viewModel.deleteEligibleFiles(onBack)
                }) { Text(stringResource(R.string.connect_results_btn_delete), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = Singletons.cancelDeleteText) },
        )
    }
}

/** One file of the session: name, size, a state icon and the failure reason if any. */
@Composable
fun FileResultItemCard(file: ConnectFileEntity) {
    // The stored transferState is mapped back to a ConnectTransferState before the icon is chosen.
    val transferState = ConnectTransferState.fromWire(file.transferState)
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only ImportedVerified gets the check, and Failed and Cancelled get the error icon;
            // every other state shows the clock.
            when (transferState) {
                ConnectTransferState.ImportedVerified ->
                    Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                ConnectTransferState.Failed, ConnectTransferState.Cancelled ->
                    Icon(Icons.Filled.Error, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                else -> Icon(Icons.Filled.Schedule, contentDescription = null)
            }
            Column(Modifier.padding(start = 12.dp)) {
                Text(file.name, style = MaterialTheme.typography.bodyLarge)
                Text(formatBytes(file.sizeBytes), style = MaterialTheme.typography.bodySmall)
                // The failure reason line appears only when one is stored.
                file.failureReason?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
