/*
 * Provides the back, info and open-externally icons of the gallery viewer as single composable
 * lambda instances, each with a localized content description read at composition. These icons
 * have no visible text, so the descriptions are what accessibility services announce.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R

internal object ComposableSingletonsGalleryViewerKt {
  /**
   * Color.White is fixed rather than taken from the theme, so the icon keeps the same colour in
   * both light and dark themes.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.gallery_back),
        tint = Color.White,
    );
  }

  internal val infoIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Info,
        contentDescription = stringResource(R.string.viewer_info),
        tint = Color.White,
    );
  }

  internal val openExternalIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.OpenInNew,
        contentDescription =
            stringResource(R.string.viewer_open_external),
        tint = Color.White,
    );
  }
}
