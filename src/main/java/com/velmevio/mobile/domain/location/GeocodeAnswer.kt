package com.velmevio.mobile.domain.location

/** What a geocoder reported, in the words it used. */
data class GeocodeAnswer(
    val countryCode: String?,
    val adminArea: String?,
    val locality: String? = null,
)
