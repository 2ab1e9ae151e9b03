package com.velmevio.mobile.data.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.velmevio.mobile.domain.location.GeoPoint
import com.velmevio.mobile.domain.location.GeocodeAnswer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Reverse-geocoding adaptado ao `android.location.Geocoder`. A partir da API 33 usa o listener
 * assíncrono; abaixo dela, a chamada síncrona roda no dispatcher de IO.
 * Falhas -> [GeocoderUnavailableException]; resultado vazio -> campos nulos.
 *
 * **Cancelamento:** nenhum cancelamento é repassado ao `Geocoder`; se a corrotina esperando
 * [fromListener] for cancelada, o resultado que chegar depois é apenas ignorado.
 */
class AndroidReverseGeocoder(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher,
) : ReverseGeocoder {

    override suspend fun reverse(point: GeoPoint): GeocodeAnswer {
        if (!Geocoder.isPresent()) {
            throw GeocoderUnavailableException("geocodificador ausente no aparelho")
        }
        // The locale is fixed to pt-BR, so region and city names come in that language whatever
        // the device locale is.
        val geocoder = Geocoder(context, Locale.forLanguageTag("pt-BR"))

        // The listener overload of getFromLocation exists only from API 33 (TIRAMISU).
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fromListener(geocoder, point)
        } else {
            // API < 33: consulta síncrona, fora da main thread.
            withContext(ioDispatcher) { fromBlocking(geocoder, point) }
        }
    }

    @Suppress("DEPRECATION")
    private fun fromBlocking(geocoder: Geocoder, point: GeoPoint): GeocodeAnswer {
        val results: List<Address>? = try {
            // At most one result is requested, and only the first address is ever used.
            geocoder.getFromLocation(point.latitude, point.longitude, 1)
        } catch (e: IOException) {
            throw GeocoderUnavailableException("erro do geocodificador", e)
        }
        // Null means the service gave no answer, which counts as unavailability. An empty list is
        // a valid point with no address and yields all-null fields.
        if (results == null) {
            throw GeocoderUnavailableException("geocodificador sem resposta")
        }
        return toAnswer(results.firstOrNull())
    }

    private suspend fun fromListener(geocoder: Geocoder, point: GeoPoint): GeocodeAnswer =
        suspendCancellableCoroutine { cont ->
            val listener = object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) {
                    // An empty list resumes with an all-null answer, not an error.
                    cont.resume(toAnswer(addresses.firstOrNull()))
                }

                override fun onError(errorMessage: String?) {
                    cont.resumeWithException(
                        GeocoderUnavailableException(errorMessage ?: "erro do geocodificador"),
                    )
                }
            }
            // This call returns at once. The coroutine resumes only from onGeocode or onError.
            geocoder.getFromLocation(point.latitude, point.longitude, 1, listener)
        }

    private fun toAnswer(address: Address?): GeocodeAnswer =
        GeocodeAnswer(
            address?.countryCode,
            address?.adminArea,
            address?.locality ?: address?.subAdminArea,
        )
}
