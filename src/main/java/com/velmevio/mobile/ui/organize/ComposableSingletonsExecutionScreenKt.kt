/*
 * Supplies the fixed pieces of the execution screen: a heading for the result rows, RowScope
 * button bodies for checking pending items, going back, viewing history, retrying and cancelling,
 * a muted cancelling message, and the top app bar with its title. Each entry is built once, when
 * the object is first used, and reused across compositions because none captures a value. The top
 * bar body reads the title property of this same object, so the two are linked by reference rather
 * than duplicated.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R

// Shared composable lambda instances used by the execution screen.
@Suppress("ktlint")
object ComposableSingletonsExecutionScreenKt {
  // Start of properties and functions representing the lambda expressions captured in this class
  @Suppress("ktlint")
  internal val resultRowsHeading: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -388704531,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    val s = stringResource(R.string.result_rows_title)
    // semantics { heading() } marks this title as a heading so screen readers can jump to it;
    // titleSmall sets only its look, not its role.
    Text(
      text = s,
      modifier = Modifier.semantics { heading() },
      style = MaterialTheme.typography.titleSmall
    )
  }.shaped()

  @Suppress("ktlint")
  internal val checkPendingText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -1631337292,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.result_check_pending))
  }.shaped()

  @Suppress("ktlint")
  internal val backToGalleryText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = 884571672,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.result_back_origin))
  }.shaped()

  @Suppress("ktlint")
  internal val viewHistoryText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -845673382,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.result_view_history))
  }.shaped()

  @Suppress("ktlint")
  internal val retryLabel: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = 1701492654,
    tracked = false
  ) @Composable { _: RowScope ->
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    // The Refresh icon has no content description, so accessibility services read only the retry
    // text. The 18.dp icon is smaller than the 20.dp one on the destination screen, and the 8.dp
    // start padding separates the text from it.
    Text(
      text = stringResource(R.string.result_retry),
      modifier = Modifier.padding(start = 8.dp)
    )
  }.shaped()

  @Suppress("ktlint")
  internal val cancelText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = 626359335,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.exec_cancel))
  }.shaped()

  @Suppress("ktlint")
  internal val cancellingMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -761860066,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    val s = stringResource(R.string.exec_cancelling)
    // The cancelling message uses bodyMedium in onSurfaceVariant, a muted body style rather than
    // the plain label style of the buttons above.
    Text(
      text = s,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium
    )
  }.shaped()

  @Suppress("ktlint")
  internal val executionTitle: @Composable (() -> Unit) = composableLambdaInstance(
    key = 1416153221,
    tracked = false
  ) @Composable {
    Text(stringResource(R.string.exec_title))
  } as @Composable (() -> Unit)

  @Suppress("ktlint")
  internal val executionTopBar: @Composable (() -> Unit) = composableLambdaInstance(
    key = -443149623,
    tracked = false
  ) @Composable {
    // The title slot receives the shared title instance instead of a fresh lambda. That property
    // is read only when the bar composes, after the object's properties are initialised, so the
    // order of the declarations does not matter here.
    TopAppBar(title = executionTitle)
  } as @Composable (() -> Unit)
}
