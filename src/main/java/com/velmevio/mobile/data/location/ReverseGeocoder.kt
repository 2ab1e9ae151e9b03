package com.velmevio.mobile.data.location

import com.velmevio.mobile.domain.location.GeoPoint
import com.velmevio.mobile.domain.location.GeocodeAnswer

/**
 * Turns a coordinate into an address, or reports that it cannot. Only reached with the user's consent.
 */
interface ReverseGeocoder {
    /**
     * Throwing this, not another exception, yields GeocoderUnavailable rather than Unidentified.
     */
    @Throws(GeocoderUnavailableException::class)
    suspend fun reverse(point: GeoPoint): GeocodeAnswer
}
