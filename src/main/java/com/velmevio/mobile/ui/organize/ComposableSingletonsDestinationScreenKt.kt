/*
 * Supplies the fixed pieces of the destination screen: lazy-list items for section titles, notes
 * and loading or empty messages, RowScope button bodies for select, cancel, retry and the
 * new-folder action, and no-argument label and hint bodies for the custom-destination field. Every
 * entry is created once, when the object is first used, and all compositions share it, since none
 * captures state. Strings, colors and type styles are read through stringResource and
 * MaterialTheme inside each body, so they follow the locale and theme at the moment of
 * composition, not at creation.
 */
package com.velmevio.mobile.ui.organize

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.R

// Shared composable lambda instances used by the destination screen.
@Suppress("ktlint")
object ComposableSingletonsDestinationScreenKt {
  // Start of properties and functions representing the lambda expressions captured in this class
  @Suppress("ktlint")
  internal val noFoldersMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 1922057062,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    Text(stringResource(R.string.organize_dest_folders_empty))
  }.shaped()

  /**
   * The property name repeats the key, with an underscore in place of the minus sign, here
   * -298858806. Section headings such as this one pass the resolved string to SectionTitle, and
   * the custom and policy section headings further down do the same.
   */
  @Suppress("ktlint")
  internal val foldersSectionTitle: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -298858806,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    SectionTitle(stringResource(R.string.destination_folders_section))
  }.shaped()

  @Suppress("ktlint")
  internal val newFolderLabel: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = 98422077,
    tracked = false
  ) @Composable { _: RowScope ->
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = null,
      modifier = Modifier.size(20.dp)
    )
    // The icon has a null content description and serves only as decoration, so accessibility
    // services read the label text alone. The 8.dp start padding separates the label from the
    // 20.dp icon in the row.
    Text(
      text = stringResource(R.string.destination_new_folder),
      modifier = Modifier.padding(start = 8.dp)
    )
  }.shaped()

  @Suppress("ktlint")
  internal val customNote: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 1728460358,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    val s = stringResource(R.string.destination_custom_note)
    // Notes use onSurfaceVariant with labelMedium so they read as secondary text; the policy note
    // further down is styled the same way, so a change to one usually means changing both.
    Text(
      text = s,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.labelMedium
    )
  }.shaped()

  /**
   * The select and cancel bodies ignore their RowScope receiver, so they use neither weight nor
   * alignment from the row they are placed in.
   */
  @Suppress("ktlint")
  internal val selectText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -1595460217,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.destination_select))
  }.shaped()

  @Suppress("ktlint")
  internal val cancelText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -1490388027,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.destination_cancel))
  }.shaped()

  /**
   * Like the empty-folder message, this loading item is plain Text with default styling, unlike
   * the muted notes.
   */
  @Suppress("ktlint")
  internal val foldersLoadingMessage: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 83723753,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    Text(stringResource(R.string.organize_dest_folders_loading))
  }.shaped()

  /**
   * The retry label reads the organize_retry resource, the same one the preview screen's retry
   * body uses, so editing that string changes both screens.
   */
  @Suppress("ktlint")
  internal val retryFoldersText: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
    key = -943223131,
    tracked = false
  ) @Composable { _: RowScope ->
    Text(stringResource(R.string.organize_retry))
  }.shaped()

  @Suppress("ktlint")
  internal val policyNote: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -539187774,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    val s = stringResource(R.string.organize_policy_refuses_existing)
    Text(
      text = s,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.labelMedium
    )
  }.shaped()

  @Suppress("ktlint")
  internal val customSectionTitle: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = -1432682872,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    SectionTitle(stringResource(R.string.destination_custom_section))
  }.shaped()

  @Suppress("ktlint")
  internal val policySectionTitle: @Composable (LazyItemScope.() -> Unit) = composableLambdaInstance(
    key = 1161548325,
    tracked = false
  ) @Composable { _: LazyItemScope ->
    SectionTitle(stringResource(R.string.organize_dest_section_policy))
  }.shaped()

  /**
   * The custom hint and label bodies take no receiver, matching slots typed as plain () -> Unit
   * rather than RowScope or LazyItemScope content.
   */
  @Suppress("ktlint")
  internal val customPlaceholder: @Composable (() -> Unit) = composableLambdaInstance(
    key = -1574523250,
    tracked = false
  ) @Composable {
    Text(stringResource(R.string.destination_custom_hint))
  } as @Composable (() -> Unit)

  @Suppress("ktlint")
  internal val customLabel: @Composable (() -> Unit) = composableLambdaInstance(
    key = 1168789517,
    tracked = false
  ) @Composable {
    Text(stringResource(R.string.destination_custom_label))
  } as @Composable (() -> Unit)
}
