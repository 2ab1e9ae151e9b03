package com.velmevio.mobile.connect.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.domain.models.PairedDesktop

/** Rename dialog of a paired desktop; [onRename] gets the typed name (the caller ignores a blank one). */
@Composable
internal fun RenameDesktopDialog(desktop: PairedDesktop, onRename: (String) -> Unit, onDismiss: () -> Unit) {
    var name by rememberSaveable(desktop.desktopId) { mutableStateOf(desktop.name) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsPairedDesktopDialogs.renameTitle,
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = ComposableSingletonsPairedDesktopDialogs.renameLabel,
                singleLine = true,
            )
        },
        confirmButton = { TextButton(onClick = { onRename(name) }, content = ComposableSingletonsPairedDesktopDialogs.renameSaveButtonText) },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsPairedDesktopDialogs.renameCancelButtonText) },
    )
}

/** Confirmation before forgetting a paired desktop. */
@Composable
internal fun RemoveDesktopDialog(desktop: PairedDesktop, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsPairedDesktopDialogs.removeConfirmTitle,
        text = { Text(stringResource(R.string.connect_paired_remove_confirm_body, desktop.name)) },
        confirmButton = { TextButton(onClick = onConfirm, content = ComposableSingletonsPairedDesktopDialogs.removeButtonText) },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsPairedDesktopDialogs.removeCancelButtonText) },
    )
}
