package com.velmevio.mobile.data.db

/**
 * The column set for a single stored reason: its [kind], a [code] and a [message].
 */
internal data class ReasonColumns(
    val kind: ReasonKind?,
    val code: String?,
    val message: String?,
)
