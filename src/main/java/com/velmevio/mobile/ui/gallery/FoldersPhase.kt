package com.velmevio.mobile.ui.gallery

/** What the Folders screen shows; see [FoldersUiState.phase]. */
enum class FoldersPhase {
    NO_PERMISSION,
    ERROR,
    LOADING,
    EMPTY,
    READY,
}
