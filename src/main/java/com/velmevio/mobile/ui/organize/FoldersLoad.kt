package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaFolder

/** What the folder picker has loaded. */
sealed interface FoldersLoad {
    data object Loading : FoldersLoad
    /**
     * An empty folders list is a successful load, not Failed.
     */
    data class Loaded(val folders: List<MediaFolder>) : FoldersLoad

    /** Discovery failed — a distinct outcome from an empty folder list. */
    data object Failed : FoldersLoad
}
