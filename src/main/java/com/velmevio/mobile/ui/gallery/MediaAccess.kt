package com.velmevio.mobile.ui.gallery

/**
 * The device's media-access state. Both [GRANTED] and [PARTIAL] allow reading.
 */
enum class MediaAccess {
    GRANTED,
    PARTIAL,
    DENIED,
    PERMANENTLY_DENIED,
    ;

    /**
     * Any constant not listed here counts as unreadable.
     */
    val canRead: Boolean get() = this == GRANTED || this == PARTIAL
}
