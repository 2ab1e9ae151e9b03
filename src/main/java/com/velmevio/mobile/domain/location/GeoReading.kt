package com.velmevio.mobile.domain.location

/** What one video said about where it was taken. */
sealed interface GeoReading {
    /** It carried a position. */
    data class Point(val point: GeoPoint) : GeoReading

    /** It was readable, but never geotagged. */
    data object NoData : GeoReading

    /** It carried a position that could not be parsed or was not a valid point. */
    data object Unreadable : GeoReading

    /** The read never reached the file: the grant didn't cover it. */
    data object AccessDenied : GeoReading
}
