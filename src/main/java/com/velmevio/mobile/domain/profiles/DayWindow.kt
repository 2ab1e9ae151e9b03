package com.velmevio.mobile.domain.profiles

import java.time.LocalDate

/** A window of days from [first] to [last]. */
data class DayWindow(
    val first: LocalDate,
    val last: LocalDate,
)
