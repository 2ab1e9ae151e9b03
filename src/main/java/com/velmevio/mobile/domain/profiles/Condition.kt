package com.velmevio.mobile.domain.profiles

/**
 * One condition of a rule: a [field], an [operator] and the [values] it compares against.
 *
 * Built only through [of], which checks that the operator is allowed on the field
 * ([ConditionField.operators]), that there is at least one value, that only
 * [ConditionOperator.IN] takes more than one value, and that every value fits the field
 * ([ConditionField.accepts]). Duplicate values are dropped.
 */
data class Condition private constructor(
    val field: ConditionField,
    val operator: ConditionOperator,
    val values: List<ConditionValue>,
) {
    companion object {
        fun of(
            field: ConditionField,
            operator: ConditionOperator,
            values: List<ConditionValue>,
        ): ModelResult<Condition> {
            if (operator !in field.operators) {
                return ModelResult.Rejected(ModelError.OperatorNotAllowed(field, operator))
            }
            // Checked before the count, so an empty list reports NoValues whatever the operator.
            if (values.isEmpty()) {
                return ModelResult.Rejected(ModelError.NoValues)
            }
            // EQUALS and STARTS_WITH take exactly one value; only IN takes several.
            if (operator != ConditionOperator.IN && values.size != 1) {
                return ModelResult.Rejected(ModelError.TooManyValues(operator))
            }
            if (values.any { !field.accepts(it) }) {
                return ModelResult.Rejected(ModelError.ValueTypeMismatch(field))
            }
            // Dedup runs after the count check, so [A, A] under EQUALS is rejected as
            // TooManyValues rather than collapsed to one value.
            return ModelResult.Ok(Condition(field, operator, values.distinct()))
        }
    }
}
