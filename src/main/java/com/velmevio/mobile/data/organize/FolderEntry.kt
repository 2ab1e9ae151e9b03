package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaKind

/**
 * Uma entrada de uma pasta. [kind] pode ser null.
 */
data class FolderEntry(
    val id: Long,
    val kind: MediaKind?,
    val relativePath: String,
    val displayName: String,
)
