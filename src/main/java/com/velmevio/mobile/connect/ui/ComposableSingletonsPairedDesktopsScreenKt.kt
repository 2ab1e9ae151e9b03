/*
 * Holds the fixed content of the paired desktops screen as composable lambdas: a title, two
 * vertical spacers for lazy list items, and rename and remove icons. Each is a val on a singleton
 * object, so every reference gets the same lambda instance. All visible text comes from string
 * resources and follows the app's locale.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R

object ComposableSingletonsPairedDesktopsScreenKt {

    val title: @Composable () -> Unit = {
        Text(text = stringResource(R.string.connect_paired_desktops_title))
    }

    /**
     * The LazyItemScope receiver lets this lambda serve directly as a lazy list item's content; it
     * adds 8 dp of height.
     */
    val itemSpacer: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Twice the item spacer, 16 dp, for larger breaks in the same list.
     */
    val sectionSpacer: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The content description comes from resources, so screen readers announce the rename action.
     */
    val renameIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = stringResource(R.string.connect_paired_rename),
        )
    }

    /**
     * The error color from the theme marks removal as destructive, unlike the rename icon's
     * default tint.
     */
    val removeIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = stringResource(R.string.connect_paired_remove),
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
