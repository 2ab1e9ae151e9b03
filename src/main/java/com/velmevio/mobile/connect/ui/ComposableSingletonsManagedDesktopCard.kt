/*
 * Holds two composable lambdas that each draw a filled Material icon with a localized content
 * description. They are stored once in an object, so every read returns the same instance.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R

internal object ComposableSingletonsManagedDesktopCard {
	val renameIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Edit, contentDescription = stringResource(id = R.string.connect_paired_rename)) }

	/**
	 * The theme's error color marks forgetting as destructive, while the rename icon keeps Icon's
	 * default tint.
	 */
	val forgetIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Delete, contentDescription = stringResource(id = R.string.connect_paired_forget), tint = MaterialTheme.colorScheme.error) }
}
