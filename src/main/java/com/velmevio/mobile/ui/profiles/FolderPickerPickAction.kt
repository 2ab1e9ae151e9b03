/*
 * A click action that passes the wrapped MediaFolder's folder reference, not the MediaFolder
 * itself, to onPick.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaFolder

internal class FolderPickerPickAction(
    private val onPick: (FolderRef) -> Unit,
    private val folder: MediaFolder,
) : () -> Unit {
    override fun invoke() {
        onPick(folder.folder)
    }
}
