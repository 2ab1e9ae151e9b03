package com.velmevio.mobile.ui.organize

/** How a day relates to the current day. */
enum class DayRelation {
    TODAY,
    YESTERDAY,
    /**
     * Any day that is neither today nor yesterday.
     */
    OTHER,
}
