package com.velmevio.mobile.domain.profiles

/** A value a condition compares against, typed by the field it was built for. */
sealed interface ConditionValue
