/*
 * Shows one folder option as a single text line built from a string resource, filled with the
 * folder's display path, image count and video count.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaFolder
import com.velmevio.mobile.ui.gallery.FolderLabel

internal class FolderPickerRowLabel(
    private val folder: MediaFolder,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The path, image count and video count go in this order, so the resource's placeholders
        // must follow the same order.
        Text(
            text = stringResource(
                R.string.profile_folder_option,
                FolderLabel.of(folder.folder).path,
                folder.imageCount,
                folder.videoCount,
            ),
        )
    }
}
