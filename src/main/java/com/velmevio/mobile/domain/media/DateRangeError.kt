package com.velmevio.mobile.domain.media

/** Motivo pelo qual um [DateRangeSelection] é inválido. */
enum class DateRangeError {
    /**
     * Checked in this order: start first, then end, then their ordering.
     */
    START_MISSING,
    END_MISSING,

    /** início posterior ao fim. */
    START_AFTER_END,
}
