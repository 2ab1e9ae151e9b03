package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.FolderRef

/** A folder's display name (its last segment; empty for the root) and path (without the final `/`). */
data class FolderLabel(val name: String, val path: String) {
    companion object {
        fun of(folder: FolderRef): FolderLabel {
            val path = folder.relativePath.trimEnd('/')
            return FolderLabel(path.substringAfterLast('/'), path)
        }
    }
}
