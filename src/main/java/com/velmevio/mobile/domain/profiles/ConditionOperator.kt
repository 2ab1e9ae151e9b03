package com.velmevio.mobile.domain.profiles

/**
 * The operators a condition may use. Which operator a field admits is decided by the field
 * ([ConditionField.operators]), not by the operator alone.
 */
enum class ConditionOperator {
    /**
     * Every field admits EQUALS, always with exactly one value.
     */
    EQUALS,

    /** Matches any of one or more values. */
    IN,

    /** Used only by [ConditionField.SOURCE_FOLDER]. */
    STARTS_WITH,
}
