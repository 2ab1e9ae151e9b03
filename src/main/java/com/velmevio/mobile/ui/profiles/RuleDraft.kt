/*
 * Holds a rule's form fields as editable values, with priority and destination kept as text, and
 * seeds them from an existing Rule through the companion's from.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.Rule

/** The editable form state for a [Rule]. */
data class RuleDraft(
    val id: String? = null,
    val name: String = "",
    val priority: String = "",
    val enabled: Boolean = true,
    val conditions: List<ConditionDraft> = emptyList(),
    val destinationText: String = "",
    // Null is primary storage; non-null names a specific volume.
    val foreignVolume: String? = null,
) {
    companion object {
        /**
         * Turns priority into text and a null name into an empty string; a destination on
         * "external_primary" becomes a null foreignVolume, so only other volume names are kept.
         */
        fun from(rule: Rule): RuleDraft = RuleDraft(
            id = rule.id,
            name = rule.name ?: "",
            priority = rule.priority.toString(),
            enabled = rule.enabled,
            conditions = rule.conditions.map { ConditionDraft.from(it) },
            destinationText = rule.destination.relativePath,
            foreignVolume = rule.destination.volume.takeIf { it != "external_primary" },
        )
    }
}
