package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.R

/** The wording for one row. */
fun previewLine(row: PreviewRow): UiText = when {
    // First match wins: exclusion outranks an issue, and an issue outranks a rename.
    !row.included -> UiText.Res(R.string.organize_preview_row_excluded)
    row.issue != null -> issueText(row.issue)
    row.renamed -> UiText.Res(R.string.organize_preview_row_renamed, listOf(row.item.displayName, row.targetName.orEmpty()))
    else -> UiText.Res(R.string.organize_preview_row_moved)
}
