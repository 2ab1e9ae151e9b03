/*
 * Supplies the fixed list items and labels of the history screen: StateMessage items for the
 * loading, failed and empty states of the history and of its items, a heading for the items list,
 * the screen title and a verify button label. Entries are created once, when the object is first
 * used, and every composition shares them because none captures a value. The icons tell the cases
 * apart: History marks loading and empty, and Error marks the two failures.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import com.velmevio.mobile.R
import com.velmevio.mobile.ui.components.StateMessage

// Shared composable lambda instances used by the history screen.
@Suppress("ktlint")
object ComposableSingletonsHistoryScreenKt {
  // Start of properties and functions representing the lambda expressions captured in this class
  @Suppress("ktlint")
  internal val loadingMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -558793583,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    StateMessage(
      icon = Icons.Filled.History,
      title = stringResource(R.string.history_loading_title),
      body = stringResource(R.string.history_loading_body)
    )
  }.shaped()

  /**
   * Unlike the screen-level loading message above, this one resolves only one string resource, for
   * its title.
   */
  @Suppress("ktlint")
  internal val itemsLoadingMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 507259688,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    StateMessage(
      icon = Icons.Filled.History,
      title = stringResource(R.string.history_items_loading),
      body = ""
    )
  }.shaped()

  /**
   * Both failure items pass history_failed_body as their body and differ only in title, so
   * changing that string alters the item-level and screen-level failure messages together.
   */
  @Suppress("ktlint")
  internal val itemsFailedMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 1147879199,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    StateMessage(
      icon = Icons.Filled.Error,
      title = stringResource(R.string.history_items_failed),
      body = stringResource(R.string.history_failed_body)
    )
  }.shaped()

  @Suppress("ktlint")
  internal val failedMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -1326036408,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    StateMessage(
      icon = Icons.Filled.Error,
      title = stringResource(R.string.history_failed_title),
      body = stringResource(R.string.history_failed_body)
    )
  }.shaped()

  /**
   * The empty state reuses the History icon of the loading states; only its title and body
   * resources set it apart.
   */
  @Suppress("ktlint")
  internal val emptyMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 1520924041,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    StateMessage(
      icon = Icons.Filled.History,
      title = stringResource(R.string.history_empty_title),
      body = stringResource(R.string.history_empty_body)
    )
  }.shaped()

  /**
   * The title body takes no receiver, so it fits only a plain () -> Unit slot.
   */
  @Suppress("ktlint")
  internal val historyTitle: @Composable (() -> Unit) = composableLambdaInstance(
    key = 1640208153,
    tracked = false
  ) @Composable {
    Text(stringResource(R.string.history_title))
  } as @Composable (() -> Unit)

  @Suppress("ktlint")
  internal val verifyText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -1316298455,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.history_verify))
  }.shaped()

  @Suppress("ktlint")
  internal val itemsHeading: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -1298755836,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    val s = stringResource(R.string.history_items_title)
    // semantics { heading() } gives the items title a heading role for accessibility, matching the
    // result rows title on the execution screen; titleSmall affects only its look.
    Text(
      text = s,
      modifier = Modifier.semantics { heading() },
      style = MaterialTheme.typography.titleSmall
    )
  }.shaped()
}
