/*
 * Callback that forwards a tap on the bound item's ref to the view model's onItemTap.
 */
package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaItem

internal class MediaItemTapAction(
    private val viewModel: GalleryViewModel,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.onItemTap(item.ref)
    }
}
