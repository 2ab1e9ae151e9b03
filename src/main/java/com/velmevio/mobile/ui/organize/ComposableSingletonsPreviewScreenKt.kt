/*
 * Supplies the fixed pieces of the organize preview screen: button bodies for changing the
 * destination and retrying, a nothing-to-move list item and the screen title. Each is made once,
 * when the object is first used, and all compositions share it, since none captures a value.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velmevio.mobile.R

// Shared composable lambda instances used by the organize preview screen.
@Suppress("ktlint")
object ComposableSingletonsPreviewScreenKt {
  // Start of properties and functions representing the lambda expressions captured in this class
  @Suppress("ktlint")
  internal val changeDestinationText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -1875408856,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.organize_change_destination))
  }.shaped()

  /**
   * The nothing-to-move message is drawn in the theme's error color. That color is read from
   * MaterialTheme when the item composes, so it follows the active color scheme.
   */
  @Suppress("ktlint")
  internal val nothingToMoveMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 1143490938,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    Text(
      text = stringResource(R.string.organize_preview_nothing_to_move),
      color = MaterialTheme.colorScheme.error
    )
  }.shaped()

  /**
   * The retry label reads organize_retry, which the destination screen's retry body also uses.
   */
  @Suppress("ktlint")
  internal val retryText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -648159678,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.organize_retry))
  }.shaped()

  @Suppress("ktlint")
  internal val previewTitle: @Composable (() -> Unit) = composableLambdaInstance(
    key = -1643619263,
    tracked = false
  ) @Composable {
    // The title body takes no receiver, so it fits only a plain () -> Unit slot.
    Text(stringResource(R.string.organize_preview_title))
  } as @Composable (() -> Unit)
}
