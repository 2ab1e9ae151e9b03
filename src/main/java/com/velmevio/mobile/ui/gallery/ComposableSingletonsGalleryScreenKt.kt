/*
 * Supplies the fixed labels, icons and action contents of the gallery screen as composable lambdas
 * created once. They cover its trash, move-to-hidden and correction dialogs, its overflow menu and
 * its selection actions. Each one reads its string through stringResource when composed. Several
 * share a resource, such as gallery_cancel, gallery_filter_clear and folders_refresh, so editing
 * one string changes every label built from it.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R

internal object ComposableSingletonsGalleryScreenKt {
  internal val clearFiltersText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_filter_clear),
    );
  }

  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it. The
   * error tint is read from the current MaterialTheme at composition.
   */
  internal val trashIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
    );
  }

  internal val trashCancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.trash_confirm_cancel),
    );
  }

  internal val moveHiddenTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.gallery_move_hidden_title),
    );
  }

  internal val moveHiddenCancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_cancel),
    );
  }

  internal val moreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = stringResource(R.string.gallery_more),
    );
  }

  internal val groupingMenuText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.grouping_menu),
    );
  }

  internal val refreshMenuText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.gallery_menu_refresh),
    );
  }

  internal val noticeOkText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_ok),
    );
  }

  /**
   * The RowScope host lays the icon and text side by side. The 20 dp icon, the 6 dp gap and
   * maxLines = 1 keep the label on one line, and Text clips a long translation by default instead
   * of growing the row.
   */
  internal val moveLabelCompact: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Folder,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    );
    Text(
        text = stringResource(R.string.gallery_sel_move),
        modifier = Modifier.padding(start = 6.dp),
        maxLines = 1,
    );
  }

  /**
   * Follows the layout of moveLabelCompact but uses a computer icon. The icon is decorative
   * because the text next to it names the action.
   */
  internal val sendToComputerLabel: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Computer,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    );
    Text(
        text = stringResource(R.string.gallery_sel_send_to_computer),
        modifier = Modifier.padding(start = 6.dp),
        maxLines = 1,
    );
  }

  /**
   * Differs from moveLabelCompact only by an 8 dp gap and no line limit, so in a narrow space the
   * label can wrap onto several lines.
   */
  internal val moveLabelWrapping: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Folder,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    );
    Text(
        text = stringResource(R.string.gallery_sel_move),
        modifier = Modifier.padding(start = 8.dp),
    );
  }

  /**
   * Reuses the folders screen's folders_refresh string rather than a gallery-specific one.
   */
  internal val errorRefreshText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.folders_refresh),
    );
  }

  internal val emptyFilterClearText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_filter_clear),
    );
  }

  internal val correctionTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.gallery_correction_title),
    );
  }

  internal val removeCorrectionText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_correction_remove),
    );
  }

  internal val correctionCancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_cancel),
    );
  }
}
