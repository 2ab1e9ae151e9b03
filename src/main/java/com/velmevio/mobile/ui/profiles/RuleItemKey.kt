/*
 * The lazy-list key for a rule is its id, unchanged.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.Rule

internal fun ruleItemKey(rule: Rule): String = rule.id
