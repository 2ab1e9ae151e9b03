package com.velmevio.mobile.domain.media

/** Resultado do enriquecimento de localização de uma mídia. */
enum class LocationStatus {
    /** Localização resolvida para um estado. */
    RESOLVED,

    /** Localização resolvida, mas fora do país. */
    ABROAD,

    /** A mídia não tem dados de localização. */
    NO_LOCATION_DATA,

    /** Não foi possível ler a localização (falha/erro de leitura). */
    UNREADABLE,

    /** Consentimento/permissão de localização desativado. */
    CONSENT_OFF,

    /** Geocoder indisponível neste dispositivo. */
    GEOCODER_UNAVAILABLE,

    /** A resolução falhou. */
    FAILED,

    /** Localização ainda não resolvida. */
    PENDING,
}
