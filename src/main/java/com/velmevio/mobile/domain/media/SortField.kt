package com.velmevio.mobile.domain.media

/** Campo de ordenação. */
enum class SortField { NAME, DATE, SIZE }
