package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaItem

/**
 * One raw photo-store row, mapped. Either a valid item, or an Invalid row.
 */
sealed interface MappedRow {
    class Valid(val item: MediaItem) : MappedRow
    /**
     * It carries no data, so one shared instance stands for every unusable row.
     */
    data object Invalid : MappedRow
}
