package com.velmevio.mobile.domain.profiles

/** The metadata field a condition reads from an item. */
enum class ConditionField(
    /** The operators a condition on this field may use. */
    val operators: Set<ConditionOperator>,
) {
    KIND(setOf(ConditionOperator.EQUALS)),
    ORIENTATION(setOf(ConditionOperator.EQUALS, ConditionOperator.IN)),
    EXTENSION(setOf(ConditionOperator.EQUALS, ConditionOperator.IN)),
    /**
     * The only field that admits STARTS_WITH.
     */
    SOURCE_FOLDER(setOf(ConditionOperator.EQUALS, ConditionOperator.STARTS_WITH)),
    ;

    /**
     * The when is exhaustive, so a new field won't compile until its value type is listed here.
     */
    fun accepts(value: ConditionValue): Boolean =
        when (this) {
            KIND -> value is KindValue
            ORIENTATION -> value is OrientationValue
            EXTENSION -> value is ExtensionValue
            SOURCE_FOLDER -> value is FolderValue
        }
}
