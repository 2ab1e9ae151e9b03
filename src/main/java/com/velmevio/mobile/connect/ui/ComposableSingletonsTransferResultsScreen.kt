/*
 * Holds the fixed composable pieces of the transfer results screen: its title, button labels, a
 * free-space section title and two vertical spacers. Each lambda is created once with the object
 * and reused on every recomposition.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R

internal object ComposableSingletonsTransferResultsScreenKt {
    internal val resultsTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.connect_results_title),
        )
    }

    internal val keepOriginalsText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.connect_results_keep_originals))
    }

    /**
     * The LazyItemScope receiver lets these spacers be passed directly as lazy-list item content;
     * this one gives an 8dp gap, half of largeSpacer's 16dp.
     */
    internal val smallSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val largeSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Reuses the trash confirmation's cancel string rather than a results-specific one.
     */
    internal val cancelDeleteText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.trash_confirm_cancel))
    }

    internal val freeSpaceTitle: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.connect_results_free_space_title))
    }
}
