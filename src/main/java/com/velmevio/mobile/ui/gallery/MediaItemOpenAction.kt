/*
 * Callback that opens the viewer for the bound item by passing its ref to openViewer.
 */
package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaItem

internal class MediaItemOpenAction(
    private val viewModel: GalleryViewModel,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.openViewer(item.ref)
    }
}
