package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.ConflictPolicy

/** Everything the Select Destination screen renders, as a single immutable snapshot. */
data class DestinationUiState(
    val phase: SelectionPhase = SelectionPhase.RESOLVING,
    /** Ready items selected for this move. */
    val selectedCount: Int = 0,
    /** Number of missing items. */
    val missing: Int = 0,
    /** Number of unreadable items. */
    val unreadable: Int = 0,
    /** Distinct kinds among the ready items. */
    val kinds: Set<MediaKind> = emptySet(),
    /** The folder enumeration; [FoldersLoad.Loading] until it is loaded. */
    val folders: FoldersLoad = FoldersLoad.Loading,
    /** The destination list for the typeahead. */
    val options: List<FolderOption> = emptyList(),
    /** What is in the picker field. */
    val typed: String = "",
    /** Validation of [typed]. */
    val typedCheck: DestinationCheck = DestinationCheck.Empty,
    /** Collision policy; defaults to [ConflictPolicy.RENAME]. */
    val policy: ConflictPolicy = ConflictPolicy.RENAME,
    /** Folder names at each kind's top level. */
    val allowedTopLevel: Map<MediaKind, Set<String>> = emptyMap(),
    /** The "Create new folder" sheet's state, or `null` when closed. */
    val newFolder: NewFolderEvaluation? = null,
) {
    /** Confirm is enabled once resolved, the selection is non-empty, and [typed] is valid. */
    val canContinue: Boolean
        get() = phase == SelectionPhase.READY && selectedCount > 0 && typedCheck is DestinationCheck.Valid
}
