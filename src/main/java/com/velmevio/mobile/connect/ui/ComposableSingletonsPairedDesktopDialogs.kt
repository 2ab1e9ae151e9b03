/*
 * Provides the text slots for the remove-confirmation and rename dialogs as composable lambdas
 * stored once in an object, so each read returns the same instance. Each lambda looks up its
 * string resource when it is composed, so the text comes from the resources of the current
 * configuration.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R

internal object ComposableSingletonsPairedDesktopDialogs {
    /**
     * The RowScope receiver fits a button's content slot, and the error color marks removal as
     * destructive.
     */
    val removeButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_paired_remove),
            color = MaterialTheme.colorScheme.error,
        )
    }
    val removeConfirmTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_paired_remove_confirm_title),
        )
    }
    val removeCancelButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_paired_remove_confirm_cancel),
        )
    }
    val renameTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_paired_rename),
        )
    }
    val renameLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_paired_rename_label),
        )
    }
    val renameSaveButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_paired_rename_save),
        )
    }
    /**
     * This uses the cancel string from the remove confirmation, so both dialogs show the same
     * cancel label.
     */
    val renameCancelButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_paired_remove_confirm_cancel),
        )
    }
}
