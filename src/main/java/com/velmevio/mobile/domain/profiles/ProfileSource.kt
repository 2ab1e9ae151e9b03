package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.FolderRef

/** Pasta de origem do perfil; `recursive` é `false` por padrão. */
data class ProfileSource(
    val folder: FolderRef,
    val recursive: Boolean = false,
) {
    /** Identifies the source by its folder; a profile lists each folder once. */
    val id: String get() = "${folder.volume}|${folder.relativePath}"
}
