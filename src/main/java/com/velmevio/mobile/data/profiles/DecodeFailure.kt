package com.velmevio.mobile.data.profiles

/** Internal signal that a payload couldn't be decoded into a domain model. */
internal class DecodeFailure(val reason: String) : RuntimeException(reason)
