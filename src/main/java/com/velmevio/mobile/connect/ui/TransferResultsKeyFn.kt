package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.data.db.ConnectFileEntity

// Maps a list index to the key of the item at that index.
class TransferResultsKeyFn(
    private val key: (ConnectFileEntity) -> Any,
    private val items: List<ConnectFileEntity>,
) : (Int) -> Any {
    /**
     * Index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
