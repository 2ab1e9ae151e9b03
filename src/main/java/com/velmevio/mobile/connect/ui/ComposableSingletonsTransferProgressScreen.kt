/*
 * Holds the fixed composable pieces of the transfer progress screen: the top bar and its title,
 * the cancel button label, the two answer buttons of the cancel dialog, and that dialog's title
 * and body. Each lambda is built once, when the object is first used. Callers therefore pass the
 * same instance on every recomposition.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R

/**
 * The opt-in is required because TopAppBar is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsTransferProgressScreenKt {
    internal val transferTitle: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.connect_transfer_title))
    }

    internal val transferTopBar: @Composable () -> Unit =
        {
            TopAppBar(
                title = transferTitle
            )
        }

    /**
     * The RowScope receiver fits a Row-based slot such as a button's content; the 20dp icon sits
     * before the text, which is pushed 8dp away from it.
     */
    internal val cancelTransferLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Text(
            text = stringResource(id = R.string.connect_transfer_btn_cancel),
            modifier = Modifier.padding(start = 8.dp)
        )
    }

    /**
     * The theme's error color marks this button as the destructive choice that confirms
     * cancelling.
     */
    internal val confirmCancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Sim, cancelar",
            color = MaterialTheme.colorScheme.error
        )
    }

    internal val continueTransferText: @Composable RowScope.() -> Unit = {
        Text(text = "Continuar envio")
    }

    /**
     * Reuses the cancel button's string resource, so the dialog title matches the button that
     * opened it.
     */
    internal val cancelDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.connect_transfer_btn_cancel))
    }

    internal val cancelDialogBody: @Composable () -> Unit = {
        Text(text = "Deseja realmente cancelar o envio das mídias para o computador?")
    }
}
