package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velmevio.mobile.data.db.ConnectFileEntity

// Renders the result card for the file at the given list index.
class TransferResultItemContent(
    private val items: List<ConnectFileEntity>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or the lookup throws before any card renders.
        val file = items[index]
        FileResultItemCard(file)
    }
}
