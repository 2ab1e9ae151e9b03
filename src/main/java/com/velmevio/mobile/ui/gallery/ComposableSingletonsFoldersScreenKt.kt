/*
 * Holds fixed composable lambdas for the folders screen, each drawing one localized label or icon.
 * These are vals in an object, so each lambda is created once and the same instance is passed on
 * every recomposition. The text is still read through stringResource at composition time, so it
 * follows the current configuration and locale. Lambdas with a RowScope receiver fit Material3
 * button content slots, and the plain ones fit slots such as icons or menu item text.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R

internal object ComposableSingletonsFoldersScreenKt {
  /**
   * Shows the same folders_refresh string as emptyRefreshText, so editing that resource changes
   * both labels at once.
   */
  internal val errorRefreshText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.folders_refresh),
    );
  }

  internal val emptyRefreshText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.folders_refresh),
    );
  }

  internal val moreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = stringResource(R.string.folders_more),
    );
  }

  internal val refreshMenuText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.folders_menu_refresh),
    );
  }

  internal val connectMenuText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.deeplink_menu_connect),
    );
  }

  internal val selectMoreText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.partial_select_more),
    );
  }

  internal val detailsOkText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_ok),
    );
  }

  internal val openSettingsText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.permission_open_settings),
    );
  }

  internal val grantPermissionText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.permission_grant),
    );
  }
}
