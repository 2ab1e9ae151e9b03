/*
 * Holds ready-made composable lambdas for the profiles screen's fixed pieces: the branded header,
 * icons, action labels and delete-dialog texts. Each is a val, so one lambda instance per slot is
 * kept in the object and reused, not rebuilt on every composition. Strings are looked up with
 * stringResource when a lambda runs, so they follow the current locale. The receiver type of each
 * lambda decides which slot it can fill: RowScope for row-style content, LazyItemScope for a lazy
 * list item, and none for plain slots.
 */
@file:Suppress("unused")

package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.velmevio.mobile.R
import com.velmevio.mobile.ui.components.BrandHeader

/**
 * Groups the lambdas by screen, so further screens can add sibling objects here.
 */
object ComposableSingletons {
    /**
     * All members are internal, so only code in this module can reach them.
     */
    object ProfilesScreenKt {
        // Top bar header of the profiles screen
        internal val profilesHeader: @Composable () -> Unit = {
            BrandHeader(
                title = stringResource(R.string.profiles_title),
                modifier = Modifier.statusBarsPadding(),
                subtitle = stringResource(R.string.profiles_subtitle)
            )
        }

        /**
         * A null content description makes accessibility services skip this icon, so it should sit
         * beside visible text such as newProfileText.
         */
        internal val newProfileIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.Filled.Add, contentDescription = null)
        }

        internal val newProfileText: @Composable () -> Unit = {
            Text(text = stringResource(R.string.profiles_new))
        }

        internal val retryText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_retry))
        }

        /**
         * Shows the same string resource as addExamplesText; it is a separate instance so the two
         * call sites can diverge.
         */
        internal val addExamplesEmptyText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_examples_button))
        }

        /**
         * Only wraps BrokenHeader so it fits the receiver type a lazy list item expects.
         */
        internal val brokenHeaderItem: @Composable LazyItemScope.() -> Unit = {
            BrokenHeader()
        }

        internal val addExamplesText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_examples_button))
        }

        internal val removeBrokenText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_broken_action_remove))
        }

        internal val deleteBrokenTitle: @Composable () -> Unit = {
            Text(text = stringResource(R.string.profiles_broken_delete_title))
        }

        internal val deleteBrokenBody: @Composable () -> Unit = {
            Text(text = stringResource(R.string.profiles_broken_delete_body))
        }

        /**
         * The error color marks the destructive confirm action; confirmDeleteText uses the same
         * styling.
         */
        internal val confirmDeleteBrokenText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.profiles_broken_delete_confirm),
                color = MaterialTheme.colorScheme.error
            )
        }

        /**
         * Shares its string with cancelDeleteText.
         */
        internal val cancelDeleteBrokenText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_delete_cancel))
        }

        internal val runText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_action_run))
        }

        internal val editText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_action_edit))
        }

        /**
         * Unlike newProfileIcon, this icon has a description, so screen readers announce it.
         */
        internal val moreIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = stringResource(R.string.profiles_action_more)
            )
        }

        internal val duplicateText: @Composable () -> Unit = {
            Text(text = stringResource(R.string.profiles_action_duplicate))
        }

        internal val deleteText: @Composable () -> Unit = {
            Text(text = stringResource(R.string.profiles_action_delete))
        }

        internal val confirmDeleteText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.profiles_delete_confirm),
                color = MaterialTheme.colorScheme.error
            )
        }

        internal val cancelDeleteText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.profiles_delete_cancel))
        }

        /**
         * Body text for the regular delete dialog, paired with confirmDeleteText and
         * cancelDeleteText.
         */
        internal val deleteBody: @Composable () -> Unit = {
            Text(text = stringResource(R.string.profiles_delete_body))
        }
    }
}
