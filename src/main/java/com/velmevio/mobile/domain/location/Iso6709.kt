package com.velmevio.mobile.domain.location

/** Parsing of an ISO 6709 position string. */
object Iso6709 {

    // A point (+lat+lon) or a point with altitude (+lat+lon+alt), both ending in
    // a slash. The altitude is optional, so a missing one parses; it is never used.
    private val PATTERN =
        Regex("""([+-]\d{2}(?:\.\d+)?)([+-]\d{3}(?:\.\d+)?)(?:[+-]\d+(?:\.\d+)?)?/""")

    /** Parses a full string; a fragment does not match. */
    fun parse(raw: String?): GeoPoint? {
        if (raw == null) return null
        // The trailing slash is required; "+12.34-056.78/" gives latitude 12.34 and longitude
        // -56.78.
        val match = PATTERN.matchEntire(raw.trim()) ?: return null
        val lat = match.groupValues[1].toDoubleOrNull() ?: return null
        val lon = match.groupValues[2].toDoubleOrNull() ?: return null
        // The pattern bounds only digit counts; validity is left to validOrNull.
        return GeoPoint.validOrNull(lat, lon)
    }
}
