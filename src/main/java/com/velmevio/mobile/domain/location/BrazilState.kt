package com.velmevio.mobile.domain.location

/** A Brazilian federative unit: two-letter code and full name. */
data class BrazilState(val code: String, val name: String)
