package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.ui.components.FolderCard

/** One folder card of the grid: a tap opens the folder, the details action shows its info. */
@Composable
internal fun LazyItemScope.FolderItemContent(
    index: Int,
    items: List<FolderRow>,
    onOpenFolder: (FolderRef) -> Unit,
    onDetails: (FolderRow) -> Unit,
) {
    // index must be valid for items; both callbacks capture this row rather than the index.
    val row = items[index]
    FolderCard(
        data = row.toCardData(),
        onClick = { onOpenFolder(row.folder) },
        onDetails = { onDetails(row) },
    )
}
