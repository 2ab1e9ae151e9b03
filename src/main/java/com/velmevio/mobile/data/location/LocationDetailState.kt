package com.velmevio.mobile.data.location

import com.velmevio.mobile.domain.location.GeoPoint
import com.velmevio.mobile.domain.media.MediaLocation

/**
 * The location known for one media item. Each value is a distinct reason rather than a generic failure.
 */
sealed interface LocationDetailState {
    /** Nothing has been determined yet. */
    data object Loading : LocationDetailState

    /** Network geocoding is switched off, and no stored place is available to show. */
    data object ConsentOff : LocationDetailState

    /** The metadata reader was denied access, so the position could not be read. */
    data object PermissionMissing : LocationDetailState

    /** The item carries no readable GPS position. */
    data object NoGps : LocationDetailState

    /** The geocoder reported itself unavailable and no stored place is available to show. */
    data object GeocoderUnavailable : LocationDetailState

    /** The position could not be resolved to a place. */
    data object Unidentified : LocationDetailState

    /**
     * A place is known. [point] is the position read from the item when there is one; it is null when only
     * the stored place remains to show.
     */
    data class Identified(
        val location: MediaLocation,
        val city: String? = null,
        val point: GeoPoint? = null,
    ) : LocationDetailState
}
