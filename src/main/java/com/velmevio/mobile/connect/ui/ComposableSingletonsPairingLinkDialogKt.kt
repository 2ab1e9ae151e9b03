/*
 * Supplies the text pieces of the pairing link dialog and its error dialog as composable lambdas
 * on one object. These are titles and button labels, each read from string resources.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velmevio.mobile.R

object ComposableSingletonsPairingLinkDialogKt {

    val deeplinkTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.deeplink_dialog_title))
    }

    /**
     * The RowScope receiver matches button content, which lays its children out in a row.
     */
    val confirmButton: @Composable (RowScope.() -> Unit) = {
        Text(text = stringResource(R.string.deeplink_dialog_confirm))
    }

    val cancelButton: @Composable (RowScope.() -> Unit) = {
        Text(text = stringResource(R.string.deeplink_dialog_cancel))
    }

    val errorTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.deeplink_error_title))
    }

    val errorOkButton: @Composable (RowScope.() -> Unit) = {
        Text(text = stringResource(R.string.deeplink_error_ok))
    }
}
