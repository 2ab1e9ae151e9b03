package com.velmevio.mobile.domain.location

import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaLocation

/**
 * Regras puras de classificação de localização.
 * A saída é o status e o Estado, sem coordenadas.
 */
object LocationRules {

    /**
     * Estados de localização que podem ser reutilizados do cache. Resultados temporários
     * (CONSENT_OFF / GEOCODER_UNAVAILABLE / PENDING) sempre são reavaliados.
     */
    fun isCacheable(status: LocationStatus): Boolean = when (status) {
        LocationStatus.RESOLVED,
        LocationStatus.ABROAD,
        LocationStatus.NO_LOCATION_DATA,
        LocationStatus.UNREADABLE,
        LocationStatus.FAILED,
        -> true
        LocationStatus.CONSENT_OFF,
        LocationStatus.GEOCODER_UNAVAILABLE,
        LocationStatus.PENDING,
        -> false
    }

    /** Classifica a resposta do geocoder em um [MediaLocation]. */
    fun classify(answer: GeocodeAnswer): MediaLocation {
        // A null, empty or whitespace-only country code is FAILED. Trimming and uppercasing let "
        // br" match "BR".
        val byCountry = answer.countryCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
            ?: return MediaLocation(status = LocationStatus.FAILED)

        // Every non-Brazilian country is ABROAD with no state, so adminArea is read only for
        // Brazil.
        if (byCountry != "BR") {
            return MediaLocation(
                status = LocationStatus.ABROAD,
                countryCode = byCountry,
            )
        }
        // País Brasil: precisa resolver o estado por adminArea.
        val state = BrazilStates.fromAdminArea(answer.adminArea)
            ?: return MediaLocation(
                status = LocationStatus.FAILED,
                countryCode = byCountry,
            )
        return resolved(state, byCountry)
    }

    /** Resolução bem-sucedida em um estado conhecido do Brasil. */
    fun resolved(state: BrazilState, countryCode: String = "BR"): MediaLocation =
        MediaLocation(
            status = LocationStatus.RESOLVED,
            stateCode = state.code,
            stateName = state.name,
            countryCode = countryCode,
        )

    /**
     * Reconstrói uma [MediaLocation] cacheada sem consultar o geocoder. Estados que não são
     * cacheáveis (vide [isCacheable]) retornam `null`.
     */
    fun fromCache(
        status: LocationStatus,
        stateCode: String?,
        countryCode: String?,
    ): MediaLocation? {
        // Transient statuses give null so the caller asks the geocoder again.
        if (!isCacheable(status)) return null
        return when (status) {
            LocationStatus.RESOLVED -> {
                // A RESOLVED entry whose state code is missing or unknown gives null and counts as
                // a cache miss.
                val state = stateCode?.let { BrazilStates.findByCode(it) } ?: return null
                // An absent cached country falls back to "BR".
                resolved(state, countryCode ?: "BR")
            }
            else -> MediaLocation(status = status, countryCode = countryCode)
        }
    }
}
