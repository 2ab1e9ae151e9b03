package com.velmevio.mobile.ui.navigation

import com.velmevio.mobile.ui.gallery.GalleryViewModel

/** Referência a [GalleryViewModel.refresh] como lambda sem argumentos. */
internal class GalleryRefreshAction(
    private val receiver: GalleryViewModel,
) : () -> Unit {
    /**
     * Each call refreshes this same held view model instance.
     */
    override fun invoke() = receiver.refresh()
}
