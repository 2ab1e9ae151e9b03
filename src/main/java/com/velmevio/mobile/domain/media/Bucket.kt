package com.velmevio.mobile.domain.media

import java.time.LocalDate

/**
 * Bucket interno de agrupamento. `day == null` representa "sem data".
 */
internal data class Bucket(val day: LocalDate?, val place: Place)
