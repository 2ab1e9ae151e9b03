package com.velmevio.mobile.domain.location

/** Turning a raw metadata reading into a [GeoReading]. */
object GeoReadings {

    /**
     * A null or too short [latLong] means there was no coordinate, not that it
     * was broken.
     */
    fun fromLatLong(latLong: DoubleArray?, accessGranted: Boolean): GeoReading =
        when {
            // A present but invalid pair is Unreadable whatever the grant says.
            latLong != null && latLong.size >= 2 ->
                GeoPoint.validOrNull(latLong[0], latLong[1])?.let { GeoReading.Point(it) }
                    ?: GeoReading.Unreadable
            // Without a coordinate, only a granted read shows the file truly had none.
            accessGranted -> GeoReading.NoData
            else -> GeoReading.AccessDenied
        }

    fun fromIso6709(raw: String?, accessGranted: Boolean): GeoReading {
        if (raw == null) return if (accessGranted) GeoReading.NoData else GeoReading.AccessDenied
        return Iso6709.parse(raw)?.let { GeoReading.Point(it) } ?: GeoReading.Unreadable
    }
}
