package com.velmevio.mobile.domain.media

/**
 * Sort field and direction; by default it sorts by date, descending.
 */
data class SortOrder(val field: SortField = SortField.DATE, val descending: Boolean = true)
