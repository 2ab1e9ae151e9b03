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

/**
 * Each value uses only string resources, icons and theme values, so one shared instance stays
 * valid for every use.
 */
internal object `ComposableSingletons$GalleryScreenKt` {
  internal val `lambda$164606721`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_filter_clear),
    );
  }

  /**
   * contentDescription is null, so screen readers skip this icon and the meaning must come from
   * nearby text. The error tint follows the theme's colorScheme.
   */
  internal val `lambda$_1326857749`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
    );
  }

  internal val `lambda$1739089380`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.trash_confirm_cancel),
    );
  }

  internal val `lambda$869055883`: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.gallery_move_hidden_title),
    );
  }

  internal val `lambda$_1680759045`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_cancel),
    );
  }

  internal val `lambda$23347476`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = stringResource(R.string.gallery_more),
    );
  }

  internal val `lambda$_198763381`: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.grouping_menu),
    );
  }

  internal val `lambda$_317785292`: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.gallery_menu_refresh),
    );
  }

  internal val `lambda$_352803322`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_ok),
    );
  }

  /**
   * A 20 dp icon, a 6 dp gap and maxLines = 1 keep this label on one line, so long translations
   * are cut rather than growing the row.
   */
  internal val `lambda$176915533`: @Composable RowScope.() -> Unit = {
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
   * This uses the same 20 dp icon and 6 dp single-line layout as the move label, so the two
   * entries line up side by side.
   */
  internal val `lambda$880371723`: @Composable RowScope.() -> Unit = {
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
   * This variant uses an 8 dp gap and no line limit, so long text can wrap here, unlike the 6 dp
   * version.
   */
  internal val `lambda$1280010248`: @Composable RowScope.() -> Unit = {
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

  internal val `lambda$1229202151`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.folders_refresh),
    );
  }

  /**
   * This repeats the clear-filter label from an earlier property. The two are independent values.
   */
  internal val `lambda$_440088446`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_filter_clear),
    );
  }

  internal val `lambda$_404959453`: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.gallery_correction_title),
    );
  }

  internal val `lambda$116483445`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_correction_remove),
    );
  }

  internal val `lambda$644268496`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_cancel),
    );
  }
}
