package com.velmevio.mobile.ui.gallery

/**
 * visible is stored, not derived, so it must be recomputed whenever folders, query, kind or sort
 * change.
 */
data class FoldersUiState(
    val access: MediaAccess,
    val loading: Boolean = true,
    val loadFailed: Boolean = false,
    /** All loaded folders, before search, kind filter and sort. */
    val folders: List<FolderRow> = emptyList(),
    val query: String = "",
    val kind: FolderKindFilter = FolderKindFilter.ALL,
    val sort: FolderSort = FolderSort.RECENT,
    /** The folders as drawn, after [arranged]. */
    val visible: List<FolderRow> = emptyList(),
) {
    /**
     * Precedence: missing permission, then a failed load, then the first load, then empty, then
     * ready.
     */
    val phase: FoldersPhase
        get() = when {
            !access.canRead -> FoldersPhase.NO_PERMISSION
            // A failure outranks loading, so a failed reload shows the error even when folders are
            // present.
            loadFailed -> FoldersPhase.ERROR
            // A reload with folders already present stays READY instead of showing the spinner.
            loading && folders.isEmpty() -> FoldersPhase.LOADING
            folders.isEmpty() -> FoldersPhase.EMPTY
            else -> FoldersPhase.READY
        }

    val partialAccess: Boolean
        get() = access == MediaAccess.PARTIAL

    /** Folders were loaded, but the search or kind filter left none of them. */
    val filteredEmpty: Boolean
        get() = phase == FoldersPhase.READY && visible.isEmpty()
}
