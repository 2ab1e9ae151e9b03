package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.data.db.ConnectFileEntity

// Maps a list index to the content type of the item at that index.
class TransferResultsContentTypeFn(
    private val contentType: (ConnectFileEntity) -> Any?,
    private val items: List<ConnectFileEntity>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key function, but content type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
