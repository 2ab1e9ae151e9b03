package com.velmevio.mobile.data.location

import kotlinx.coroutines.flow.Flow

/**
 * Persistência da escolha do consentimento para enviar coordenadas ao geocodificador remoto.
 */
interface LocationConsentStore {
    /** Se a coordenada pode ser enviada ao geocodificador remoto. */
    fun observeNetworkGeocoding(): Flow<Boolean>

    /** Instantâneo do mesmo dado. */
    suspend fun isNetworkGeocodingAllowed(): Boolean

    /** Define o opt-in. */
    suspend fun setNetworkGeocodingAllowed(allowed: Boolean)
}
