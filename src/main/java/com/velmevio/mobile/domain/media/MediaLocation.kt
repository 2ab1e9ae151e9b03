package com.velmevio.mobile.domain.media

/** Localização de um item na hierarquia de regiões. */
data class MediaLocation(
    val status: LocationStatus,
    val stateCode: String? = null,
    /** Nome COMPLETO do estado (ex.: "São Paulo"). */
    val stateName: String? = null,
    val countryCode: String? = null,
) {
    companion object {
        /**
         * Shared placeholder carrying only PENDING; every region field stays null.
         */
        val PENDING = MediaLocation(LocationStatus.PENDING)
    }
}
