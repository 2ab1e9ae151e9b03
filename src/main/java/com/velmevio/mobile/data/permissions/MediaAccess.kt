package com.velmevio.mobile.data.permissions

/**
 * How much of the gallery the user has let the app see.
 *
 * This mirrors, but is independent of, the UI layer's `MediaAccess` enum; see `toUiAccess` for the
 * mapping.
 */
enum class MediaAccess {
    /** Permission granted; the whole library is readable. */
    FULL,

    /** Only some of the needed media permissions are granted. */
    PARTIAL,

    /** No media access at all. */
    DENIED,
}
