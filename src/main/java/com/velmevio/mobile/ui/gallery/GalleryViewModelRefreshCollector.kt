package com.velmevio.mobile.ui.gallery

import kotlinx.coroutines.flow.FlowCollector

/**
 * Refreshes the gallery whenever a change signal is emitted.
 */
private class GalleryViewModelRefreshCollector(
    private val viewModel: GalleryViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Each emission triggers a full refresh; the Unit value carries nothing.
        viewModel.refresh()
    }
}
