/*
 * Holds fixed composable lambdas for the trash screen: a title, a back icon, button labels, list
 * items, and a dialog title and cancel label. Each lambda reads its text from string resources
 * while composing, so the text follows the current locale. The receiver types limit where each
 * lambda can be passed: RowScope ones fit row slots such as button content, and LazyItemScope ones
 * fit lazy list items.
 */
package com.velmevio.mobile.ui.trash

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.velmevio.mobile.R

/**
 * Composable lambdas of the trash screen held as singletons, so Compose
 * sees the same lambda instance on every recomposition.
 */
public object ComposableSingletonsTrashScreen {

    internal val lambda1: @Composable () -> Unit = {
        Text(stringResource(R.string.empty_trash_title))
    }

    /**
     * The content description comes from about_back so screen readers announce the icon, and the
     * AutoMirrored arrow flips in right-to-left layouts.
     */
    internal val lambda2: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.about_back),
        )
    }

    internal val lambda3: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.empty_trash_retry))
    }

    /**
     * With fillMaxWidth and CenterHorizontally, the spinner is centred across the whole list row;
     * without full width, the Column would wrap the indicator and sit at the item's start.
     */
    internal val lambda4: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
        }
    }

    internal val lambda5: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.empty_trash_empty))
    }

    internal val lambda6: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.empty_trash_no_access))
    }

    internal val lambda7: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.empty_trash_partial))
    }

    /**
     * The bodySmall style and onSurfaceVariant colour set this note apart from the plain-text
     * items above.
     */
    internal val lambda8: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.empty_trash_scope),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val lambda9: @Composable () -> Unit = {
        Text(stringResource(R.string.empty_trash_confirm_title))
    }

    internal val lambda10: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trash_confirm_cancel))
    }
}
