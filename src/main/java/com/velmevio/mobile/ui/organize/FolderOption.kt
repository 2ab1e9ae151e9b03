package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaRef

/** One tile inside the folder picker. */
data class FolderOption(
    val folder: FolderRef,
    val imageCount: Int,
    val videoCount: Int,
    val check: DestinationCheck,
    /** Sum of this folder's media sizes; 0 when not known. */
    val totalBytes: Long = 0,
    /** Preview thumbnails. */
    val previews: List<MediaRef> = emptyList(),
    /** Why the folder cannot be a target, as display text. */
    val reason: UiText.Res? = null,
) {
    val path: String get() = folder.relativePath
    /**
     * Only a Valid check makes the folder selectable; reason is not consulted here.
     */
    val allowed: Boolean get() = check is DestinationCheck.Valid
}
