/*
 * Keeps the title and start button content of the prepare transfer screen as composable lambdas on
 * one object, with text taken from string resources.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R

object ComposableSingletonsPrepareTransferScreenKt {

    val title: @Composable () -> Unit = {
        Text(text = stringResource(R.string.connect_prepare_title))
    }

    /**
     * The 20 dp icon has no content description, as the label beside it already names the action.
     * The label's 8 dp start padding separates it from the icon within the row.
     */
    val startButton: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Text(
            text = stringResource(R.string.connect_prepare_btn_start),
            modifier = Modifier.padding(start = 8.dp),
        )
    }
}
