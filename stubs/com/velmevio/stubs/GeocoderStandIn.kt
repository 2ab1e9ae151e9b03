// Stands in for the network reverse geocoder behind android.location.Geocoder (Robolectric's ShadowGeocoder answers
// only what a test set on one instance): every point is answered with the nearest place of a small table, a few
// Brazilian state capitals and one place abroad. Geocoder.isPresent() is true.
package com.velmevio.stubs

import android.location.Address
import android.location.Geocoder
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Geocoder::class)
class GeocoderStandIn {

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(nearest(latitude, longitude)).take(maxResults)

    @Implementation(minSdk = 33)
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults).toMutableList())
    }

    private class Place(val lat: Double, val lon: Double, val country: String, val countryName: String, val admin: String, val city: String)

    companion object {
        private val PLACES = listOf(
            Place(-23.5505, -46.6333, "BR", "Brasil", "São Paulo", "São Paulo"),
            Place(-22.9068, -43.1729, "BR", "Brasil", "Rio de Janeiro", "Rio de Janeiro"),
            Place(-19.9167, -43.9345, "BR", "Brasil", "Minas Gerais", "Belo Horizonte"),
            Place(-12.9714, -38.5014, "BR", "Brasil", "Bahia", "Salvador"),
            Place(-30.0346, -51.2177, "BR", "Brasil", "Rio Grande do Sul", "Porto Alegre"),
            Place(38.7223, -9.1393, "PT", "Portugal", "Lisboa", "Lisboa"),
        )

        @JvmStatic
        @Implementation
        fun isPresent() = true

        private fun nearest(latitude: Double, longitude: Double): Address {
            val place = PLACES.minBy { (it.lat - latitude) * (it.lat - latitude) + (it.lon - longitude) * (it.lon - longitude) }
            return Address(Locale.forLanguageTag("pt-BR")).apply {
                this.latitude = latitude
                this.longitude = longitude
                countryCode = place.country
                countryName = place.countryName
                adminArea = place.admin
                locality = place.city
            }
        }
    }
}
