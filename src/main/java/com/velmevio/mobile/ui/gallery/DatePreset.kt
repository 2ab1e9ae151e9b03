package com.velmevio.mobile.ui.gallery

/**
 * Period presets of the date filter, in the order the sheet shows them. [days] counts back from
 * now; [ANY], [TODAY] and [CUSTOM] have none.
 */
enum class DatePreset(val days: Int?) {
    ANY(null),
    TODAY(null),
    LAST_7_DAYS(7),
    LAST_30_DAYS(30),
    LAST_365_DAYS(365),
    CUSTOM(null),
}
