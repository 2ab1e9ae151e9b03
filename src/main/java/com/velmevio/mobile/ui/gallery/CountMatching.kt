package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.applyFilter

/** Conta os itens que passam pelo filtro em rascunho [draft]. */
suspend fun GalleryViewModel.countMatching(input: ViewInput, draft: GalleryFilterState): Int {
    // Filters items with input.resolved applied, so the count matches what the published view
    // would filter.
    val items = input.items.map { effectiveItem(it, input.resolved) }
    return applyFilter(
        items = items,
        filter = draft.toMediaFilter(input.nowMs, zone),
        order = input.order,
        organizedRefs = input.organized,
    ).items.size
}
