/*
 * Keeps the fixed labels and the icon of the gallery filter sheet and its date range picker as
 * single composable lambda instances, each string resolved from resources when composed.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R

internal object ComposableSingletonsGalleryFilterSheetKt {
  internal val resetFiltersText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_sheet_clear),
    );
  }

  /**
   * The icon shows no text of its own, so the content description is what accessibility services
   * announce for it.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.gallery_sheet_close),
    );
  }

  internal val rangeConfirmText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_range_confirm),
    );
  }

  internal val rangeCancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_range_cancel),
    );
  }

  /**
   * The 24 dp start and 16 dp top padding set the title apart from the edges of the slot that
   * hosts it, and titleMedium sets its text style from the current theme.
   */
  internal val rangePickerTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.gallery_range_title),
        modifier = Modifier.padding(start = 24.dp, top = 16.dp),
        style = MaterialTheme.typography.titleMedium,
    );
  }
}
