package com.velmevio.mobile.domain.organize

/** A reason that records what was observed, with no code. */
data class Observation(override val message: String) : ItemReason
