package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.domain.organize.IdGenerator
import com.velmevio.mobile.domain.profiles.ConditionField
import com.velmevio.mobile.domain.profiles.ModelResult
import com.velmevio.mobile.domain.profiles.Rule
import com.velmevio.mobile.ui.organize.DestinationCheck
import com.velmevio.mobile.ui.organize.DestinationChecks
import com.velmevio.mobile.ui.organize.UiText
import java.util.UUID

val randomProfileIds: IdGenerator = IdGenerator { UUID.randomUUID().toString() }

/**
 * The media kinds a rule can match: every kind, narrowed by each of its KIND conditions.
 */
fun ruleKinds(conditions: List<ConditionDraft>): Set<MediaKind> {
    // With no KIND condition the rule matches every kind. Disjoint KIND conditions leave an empty
    // set.
    var kinds = MediaKind.entries.toSet()
    conditions.filter { it.field == ConditionField.KIND }.forEach { cond ->
        kinds = kinds.intersect(cond.kinds)
    }
    return kinds
}

/** Checks the rule's destination text against the kinds from [ruleKinds]. */
fun ruleDestinationCheck(rule: RuleDraft, rules: DestinationRules): DestinationCheck =
    DestinationChecks.checkTyped(rule.destinationText, ruleKinds(rule.conditions), rules)

/** Turns a rule draft into a [Rule], or collects every problem that prevents it. */
fun buildRule(
    draft: RuleDraft,
    id: String,
    rules: DestinationRules = DestinationRules(),
): RuleBuild {
    val problems = mutableListOf<UiText>()
    if (draft.conditions.isEmpty()) {
        problems += UiText.Res(R.string.profile_rule_needs_condition)
    }
    // Every condition is converted even after earlier problems, so all rejections are reported
    // together. Rejected conditions are dropped.
    val conditions = draft.conditions.mapNotNull { condition ->
        when (val result = condition.toCondition()) {
            is ModelResult.Ok -> result.value
            is ModelResult.Rejected -> {
                problems += modelErrorText(result.error)
                null
            }
        }
    }
    // Surrounding spaces are ignored, but a blank or non-integer value is rejected.
    val priority = draft.priority.trim().toIntOrNull()
    if (priority == null) {
        problems += UiText.Res(R.string.profile_rule_priority_invalid)
    }
    if (draft.foreignVolume != null) {
        problems += UiText.Res(R.string.profile_issue_unsupported_volume)
    }
    val destination: Destination? = when (val check = ruleDestinationCheck(draft, rules)) {
        DestinationCheck.Empty -> {
            problems += UiText.Res(R.string.profile_rule_destination_required)
            null
        }
        is DestinationCheck.Invalid -> {
            problems += check.problems
            null
        }
        is DestinationCheck.Valid -> check.destination
    }
    // An empty problem list already means both values are set. The null checks let the compiler
    // treat them as non-null.
    if (problems.isEmpty() && priority != null && destination != null) {
        // A blank name is stored as no name.
        val name = draft.name.trim().ifEmpty { null }
        return RuleBuild.Ok(Rule(id, name, draft.enabled, priority, conditions, destination))
    }
    return RuleBuild.Invalid(problems)
}

/**
 * A rule with a known id is replaced where it stands, so its position is kept. Otherwise it is
 * appended.
 */
fun upsertRule(rules: List<Rule>, rule: Rule): List<Rule> =
    if (rules.any { it.id == rule.id }) {
        rules.map { if (it.id == rule.id) rule else it }
    } else {
        rules + rule
    }

/**
 * Swap a rule with its neighbour. The rules are ordered by priority (ties keep their list
 * order) and the priorities are then renumbered 1..n in list order.
 */
fun reorderRules(rules: List<Rule>, id: String, up: Boolean): List<Rule> {
    // sortedBy is stable, so rules with equal priority keep their list order before the swap.
    val ordered = rules.sortedBy { it.priority }.toMutableList()
    val index = ordered.indexOfFirst { it.id == id }
    val target = if (up) index - 1 else index + 1
    // An unknown id, or a move past either end, returns the input as given, without renumbering.
    if (index < 0 || target !in ordered.indices) return rules
    ordered[index] = ordered[target].also { ordered[target] = ordered[index] }
    // Priorities are renumbered even when they had gaps or ties. For example, with priorities 5,
    // 5, 9, moving the third up gives the order first, third, second, numbered 1, 2, 3.
    return ordered.mapIndexed { position, rule -> rule.copy(priority = position + 1) }
}
