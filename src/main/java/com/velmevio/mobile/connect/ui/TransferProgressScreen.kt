/*
 * Shows the coordinator's progress state and reacts to it in two ways: a completion of a new
 * session is handed on, and a cancel request goes through a confirmation dialog first. Which
 * control shows at the bottom depends on state: nothing when completed, a message and a done
 * button after an error or cancel, and otherwise a cancel button. The dialog flag and the session
 * id seen on entry are kept with rememberSaveable, so both survive activity recreation.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.transfer.TransferCoordinator
import com.velmevio.mobile.connect.ui.ComposableSingletonsTransferProgressScreenKt as Singletons
import com.velmevio.mobile.ui.common.formatBytes
import com.velmevio.mobile.ui.common.formatDuration

/**
 * Live progress of the running transfer: file index and name, bytes, speed and time left. Cancel
 * asks first; a completed transfer hands its session id to [onSession]. After a failure or a
 * cancel, the done button calls [onBack].
 */
@Composable
fun TransferProgressScreen(
    coordinator: TransferCoordinator,
    onSession: (String) -> Unit,
    onBack: () -> Unit,
) {
    val state by coordinator.progressState.collectAsState()
    var confirmCancel by rememberSaveable { mutableStateOf(false) }
    // The coordinator keeps the last transfer's state until the service starts the new one, so a
    // session already completed when this screen opened is not taken as the end of this one.
    val previousSessionId = rememberSaveable { coordinator.progressState.value.sessionId }

    // Keyed on both values, so the check reruns when either the completion flag or the session id
    // changes.
    LaunchedEffect(state.isCompleted, state.sessionId) {
        // Example: the screen opens while session A still shows as completed, so previousSessionId
        // is A and nothing happens. Once session B completes, onSession gets B. An empty id never
        // navigates.
        if (state.isCompleted && state.sessionId.isNotEmpty() && state.sessionId != previousSessionId) {
            onSession(state.sessionId)
        }
    }

    Scaffold(topBar = Singletons.transferTopBar) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (state.desktopName.isNotEmpty()) {
                Text(state.desktopName, style = MaterialTheme.typography.titleMedium)
            }
            // File progress shows only when the total file count is above zero.
            if (state.totalFiles > 0) {
                Text(stringResource(R.string.connect_transfer_file_progress, state.currentFileIndex, state.totalFiles, state.currentFileName))
            }
            // The lambda form lets the indicator read progressFraction when it draws.
            LinearProgressIndicator(progress = { state.progressFraction }, modifier = Modifier.fillMaxWidth())
            Text("${formatBytes(state.confirmedBytes)} / ${formatBytes(state.totalBytes)}")
            // Speed stays hidden until a positive rate is reported.
            if (state.bytesPerSecond > 0) {
                Text(stringResource(R.string.connect_transfer_speed, formatBytes(state.bytesPerSecond)))
            }
            // The estimate is in seconds and is multiplied by 1,000 for formatDuration, so 90
            // seconds goes in as 90,000. A null estimate shows nothing.
            state.estimatedTimeRemainingSeconds?.let { seconds ->
                Text(stringResource(R.string.connect_transfer_eta, formatDuration(seconds * 1_000)))
            }
            val error = state.errorMessage
            // Order matters here: completion wins even if an error is also set, and an error
            // message takes precedence over the cancelling text.
            when {
                state.isCompleted -> Unit
                error != null || state.isCancelled -> {
                    Text(
                        error ?: stringResource(R.string.connect_transfer_cancelling),
                        color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The done button only calls onBack; nothing here clears the coordinator's
                    // state.
                    Button(onClick = onBack) { Text(stringResource(R.string.connect_results_btn_done)) }
                }
                else -> OutlinedButton(onClick = { confirmCancel = true }, content = Singletons.cancelTransferLabel)
            }
        }
    }

    // Only the confirm button calls requestCancel. The screen keeps showing progress until the
    // coordinator's state reports the cancel or an error.
    if (confirmCancel) {
        AlertDialog(
            onDismissRequest = { confirmCancel = false },
            title = Singletons.cancelDialogTitle,
            text = Singletons.cancelDialogBody,
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmCancel = false
                        coordinator.requestCancel()
                    },
                    content = Singletons.confirmCancelText,
                )
            },
            dismissButton = { TextButton(onClick = { confirmCancel = false }, content = Singletons.continueTransferText) },
        )
    }
}
