package com.velmevio.mobile.ui.gallery

/**
 * Localised group-header strings.
 */
data class GroupTexts(
    val today: String,
    val yesterday: String,
    val unknownDate: String,
    val unidentified: String,
    val abroad: String,
    val identifying: String,
)
