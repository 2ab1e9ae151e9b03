package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.ui.components.FolderCardData

/** One folder of the Folders list: its label, counts, size, previews and newest date. */
data class FolderRow(
    val folder: FolderRef,
    val label: FolderLabel,
    val imageCount: Int,
    val videoCount: Int,
    val totalBytes: Long,
    val previews: List<MediaRef>,
    val latestDateMs: Long,
) {
    val itemCount: Int get() = imageCount + videoCount

    fun toCardData(): FolderCardData =
        FolderCardData(label.name, label.path, imageCount, videoCount, totalBytes, previews)
}
