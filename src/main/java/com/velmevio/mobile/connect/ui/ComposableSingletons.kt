/*
 * Holds three composable lambdas as fields of nested objects, so each is created once and the same
 * instance is reused: a title read from a string resource, and two spacers of 8 and 16 dp.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R

/** Shared composable lambdas used by the Wi-Fi history screen. */
object ComposableSingletons {
    object WifiHistoryScreenKt {
        internal val titleLambda: @Composable () -> Unit =
            { Text(stringResource(R.string.connect_history_title)) }
        /**
         * The LazyItemScope receiver means this lambda can only run as the content of a lazy list
         * item.
         */
        internal val spacer8Lambda: @Composable LazyItemScope.() -> Unit =
            { Spacer(
                modifier = Modifier.height(8.dp),
            ) }
        internal val spacer16Lambda: @Composable LazyItemScope.() -> Unit =
            { Spacer(
                modifier = Modifier.height(16.dp),
            ) }
    }
}
