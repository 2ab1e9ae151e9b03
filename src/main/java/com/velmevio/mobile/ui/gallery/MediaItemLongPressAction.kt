/*
 * Callback that forwards a long press on the bound item's ref to the view model's onItemLongPress.
 */
package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaItem

internal class MediaItemLongPressAction(
    private val viewModel: GalleryViewModel,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.onItemLongPress(item.ref)
    }
}
