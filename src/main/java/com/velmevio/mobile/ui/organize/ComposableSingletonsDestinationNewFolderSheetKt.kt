/*
 * Holds the fixed content slots of the new-folder sheet: two RowScope bodies that show the discard
 * and create labels, two no-argument bodies for the name field's label and hint, and a clear icon.
 * Each property is built once, when the object is first used, and every composition reuses it;
 * this works because no body captures a value. The text is still resolved through stringResource
 * while the body composes, so it follows the current locale rather than the one active when the
 * object was created.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velmevio.mobile.R

// Shared composable lambda instances used by the destination new-folder sheet.
@Suppress("ktlint")
object ComposableSingletonsDestinationNewFolderSheetKt {
  // Start of properties and functions representing the lambda expressions captured in this class
  @Suppress("ktlint")
  internal val discardText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = 1753002361,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.destination_new_folder_discard))
  }.shaped()

  /**
   * Like the discard label above, this body ignores its RowScope receiver, so only the declared
   * slot type ties it to the place that uses it.
   */
  @Suppress("ktlint")
  internal val createText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = 1049546171,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.destination_new_folder_create))
  }.shaped()

  @Suppress("ktlint")
  internal val nameLabel: @Composable (() -> Unit) = composableLambdaInstance(
    key = 2033215855,
    tracked = false
  ) @Composable {
    // The label and hint bodies below take no receiver, so they fit only slots typed as plain ()
    // -> Unit.
    Text(stringResource(R.string.destination_new_folder_name))
  } as @Composable (() -> Unit)

  @Suppress("ktlint")
  internal val namePlaceholder: @Composable (() -> Unit) = composableLambdaInstance(
    key = 317617264,
    tracked = false
  ) @Composable {
    Text(stringResource(R.string.destination_new_folder_name_hint))
  } as @Composable (() -> Unit)

  @Suppress("ktlint")
  internal val clearNameIcon: @Composable (() -> Unit) = composableLambdaInstance(
    key = 925766865,
    tracked = false
  ) @Composable {
    // This icon stands alone with no Text beside it, so it carries its own content description for
    // screen readers.
    Icon(
      imageVector = Icons.Filled.Clear,
      contentDescription = stringResource(R.string.destination_new_folder_clear)
    )
  } as @Composable (() -> Unit)
}
