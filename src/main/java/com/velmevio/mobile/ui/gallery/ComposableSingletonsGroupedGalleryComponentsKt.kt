/*
 * Holds the grouping dialog's title and its OK label as composable lambdas created once. okText
 * reads the same gallery_ok string used by noticeOkText and detailsOkText.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R

internal object ComposableSingletonsGroupedGalleryComponentsKt {
  internal val groupingTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.grouping_dialog_title),
    );
  }

  internal val okText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.gallery_ok),
    );
  }
}
