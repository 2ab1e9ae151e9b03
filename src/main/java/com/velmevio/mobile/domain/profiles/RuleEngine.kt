/*
 * Classifies a media item against a profile's rules using three-valued logic. classify takes the
 * enabled rules in the order given by evaluationOrder and asks ruleTruth about each one. ruleTruth
 * combines the rule's conditions with AND through conditionTruth. Only the orientation condition
 * can give UNKNOWN, and only when no orientation is passed. The first rule that is not FALSE
 * decides the result; if none qualifies, the result is the profile's default destination, or
 * NoRule when there is none.
 */
package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.Orientation

/**
 * Ordem de avaliação das regras: por `priority` crescente, desempate
 * pela ordem original. A ordem original é capturada antes do sort, então o
 * resultado é determinístico.
 */
object RuleEngine {

    /**
     * Example: with priorities [2, 1, 1] at indices 0, 1 and 2, the order is index 1, then 2, then
     * 0; disabled rules are dropped before sorting.
     */
    fun evaluationOrder(rules: List<Rule>): List<Rule> =
        rules.withIndex()
            .filter { it.value.enabled }
            .sortedWith(compareBy({ it.value.priority }, { it.index }))
            .map { it.value }

    /**
     * Lógica tripla: um condition indeterminável torna a regra
     * indeterminável, não False — e um True em regra posterior não pode promover um
     * Indeterminate para Matched. Regras sem conditions são puladas.
     */
    fun classify(
        item: MediaItem,
        effectiveOrientation: Orientation?,
        profile: Profile,
    ): Classification {
        if (!profile.enabled) return Classification.ProfileDisabled

        for (rule in evaluationOrder(profile.rules)) {
            when (ruleTruth(rule, item, effectiveOrientation)) {
                Truth.TRUE -> return Classification.Matched(rule)
                // Stops instead of trying later rules, so an unread orientation blocks any later
                // match; the cause is fixed because orientation is the only source of UNKNOWN.
                Truth.UNKNOWN ->
                    return Classification.Indeterminate(
                        rule,
                        IndeterminateCause.ORIENTATION_NOT_READ,
                    )
                Truth.FALSE -> continue
            }
        }

        // Reached only when every enabled rule was FALSE, which includes every rule with no
        // conditions.
        return profile.defaultDestination
            ?.let { Classification.DefaultDestination(it) }
            ?: Classification.NoRule
    }

    /** Converte um booleano em Truth, nunca UNKNOWN. */
    private fun Boolean.truth(): Truth = if (this) Truth.TRUE else Truth.FALSE

    private fun ruleTruth(rule: Rule, item: MediaItem, orientation: Orientation?): Truth {
        if (rule.conditions.isEmpty()) return Truth.FALSE

        // A FALSE anywhere wins over UNKNOWN: conditions (UNKNOWN, FALSE) give FALSE, while
        // (UNKNOWN, TRUE) give UNKNOWN.
        var indeterminate = false
        for (condition in rule.conditions) {
            when (conditionTruth(condition, item, orientation)) {
                Truth.FALSE -> return Truth.FALSE
                Truth.UNKNOWN -> indeterminate = true
                Truth.TRUE -> Unit
            }
        }
        return if (indeterminate) Truth.UNKNOWN else Truth.TRUE
    }

    private fun conditionTruth(
        condition: Condition,
        item: MediaItem,
        orientation: Orientation?,
    ): Truth = when (condition.field) {
        ConditionField.ORIENTATION ->
            if (orientation == null) {
                Truth.UNKNOWN
            } else {
                // Values of another type in the list never match, so a condition holding no
                // OrientationValue is FALSE.
                condition.values.any {
                    it is OrientationValue && it.orientation == orientation
                }.truth()
            }
        ConditionField.EXTENSION ->
            condition.values.any {
                it is ExtensionValue && it.extension == item.extension
            }.truth()
        ConditionField.KIND ->
            condition.values.any {
                it is KindValue && it.kind == item.ref.kind
            }.truth()
        ConditionField.SOURCE_FOLDER ->
            condition.values.any {
                it is FolderValue && folderMatches(condition.operator, it.folder, item.folder)
            }.truth()
    }

    private fun folderMatches(
        operator: ConditionOperator,
        expected: FolderRef,
        folder: FolderRef,
    ): Boolean = when (operator) {
        // EQUALS and IN compare the same way here; IN's membership comes from the any() over the
        // condition's values.
        ConditionOperator.EQUALS, ConditionOperator.IN ->
            folder == expected
        // A plain, case-sensitive string prefix: expected "DCIM/Cam" matches folder "DCIM/Camera".
        ConditionOperator.STARTS_WITH ->
            folder.volume == expected.volume &&
                folder.relativePath.startsWith(expected.relativePath)
    }

    private enum class Truth { TRUE, FALSE, UNKNOWN }
}
