/*
 * Adds one RuleCard per rule, keyed by rule id, and passes it that rule's issues from the editor
 * state and whether its id is in the state's unreachable set.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import com.velmevio.mobile.domain.profiles.Rule

/**
 * Rule ids must be unique within rules, because the lazy list rejects duplicate keys.
 */
internal fun LazyListScope.RuleItemContent(
    rules: List<Rule>,
    state: ProfileEditorState,
    viewModel: ProfileEditorViewModel,
) = items(rules, key = { rule -> ruleItemKey(rule) }) { rule ->
    RuleCard(
        rule = rule,
        issues = state.issuesOfRule(rule.id),
        unreachable = state.unreachableRuleIds.contains(rule.id),
        viewModel = viewModel,
    )
}
