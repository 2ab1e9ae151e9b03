package com.velmevio.mobile.data.location

import com.velmevio.mobile.domain.location.GeoPoint
import com.velmevio.mobile.domain.location.GeoReading
import com.velmevio.mobile.domain.location.LocationRules
import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaLocation
import kotlin.coroutines.cancellation.CancellationException

/**
 * Resolves the location known for one media item.
 *
 * 1. Without a metadata reader, the stored place is shown when there is one, otherwise
 *    [LocationDetailState.Unidentified].
 * 2. The position is read from the item; a failed read counts as unreadable. Denied access gives
 *    [LocationDetailState.PermissionMissing]; no or unreadable data gives [LocationDetailState.NoGps].
 * 3. A point with consent off falls back to the stored place, otherwise [LocationDetailState.ConsentOff].
 * 4. A point with no geocoder falls back to the stored place, otherwise [LocationDetailState.Unidentified].
 * 5. Otherwise reverse-geocode. [GeocoderUnavailableException] falls back to the stored place, and only then
 *    to [LocationDetailState.GeocoderUnavailable]; any other failure to [LocationDetailState.Unidentified].
 */
class MediaLocationDetailResolver(
    private val reader: GeoMetadataReader?,
    private val geocoder: ReverseGeocoder?,
    private val consentStore: LocationConsentStore?,
) {

    /**
     * A stored place is only consulted on fallback paths; a successful geocode always replaces it,
     * even with a different classification.
     */
    suspend fun resolve(item: MediaItem, cachedLocation: MediaLocation? = null): LocationDetailState {
        val reading = reader?.let {
            try {
                it.read(item)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                GeoReading.Unreadable
            }
        } ?: return storedOnly(cachedLocation)

        // Denied access and missing data return before the stored place is checked, so a cached
        // place is never shown in these cases.
        val point = when (reading) {
            GeoReading.AccessDenied -> return LocationDetailState.PermissionMissing
            GeoReading.NoData, GeoReading.Unreadable -> return LocationDetailState.NoGps
            is GeoReading.Point -> reading.point
        }

        // A position exists, but sending it anywhere is opt-in; without a consent store it counts as off.
        val consentGiven = consentStore?.isNetworkGeocodingAllowed() == true
        if (!consentGiven) {
            return storedOnlyOr(cachedLocation, fallback = LocationDetailState.ConsentOff, city = point)
        }

        // A local copy lets the compiler treat the geocoder as non-null below.
        val geocoder = geocoder
            ?: return storedOnlyOr(cachedLocation, fallback = LocationDetailState.Unidentified, city = point)

        return try {
            val answer = geocoder.reverse(point)
            LocationDetailState.Identified(
                location = LocationRules.classify(answer),
                city = answer.locality,
                point = point,
            )
        } catch (e: GeocoderUnavailableException) {
            // This clause must stay above the general one, or GeocoderUnavailable would never be
            // produced.
            storedOnlyOr(cachedLocation, fallback = LocationDetailState.GeocoderUnavailable, city = point)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            storedOnlyOr(cachedLocation, fallback = LocationDetailState.Unidentified, city = point)
        }
    }

    /**
     * No reader means no point, so an Identified result from here always has a null point.
     */
    private fun storedOnly(cachedLocation: MediaLocation?): LocationDetailState =
        storedOnlyOr(cachedLocation, fallback = LocationDetailState.Unidentified)

    // The stored place is shown only when it was resolved or classified as abroad.
    private fun storedOnlyOr(
        cachedLocation: MediaLocation?,
        fallback: LocationDetailState,
        city: GeoPoint? = null,
    ): LocationDetailState =
        if (cachedLocation != null &&
            (cachedLocation.status == LocationStatus.RESOLVED || cachedLocation.status == LocationStatus.ABROAD)
        ) {
            // The item's own position still travels with the stored place.
            LocationDetailState.Identified(cachedLocation, point = city)
        } else {
            fallback
        }
}
