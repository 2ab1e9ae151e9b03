package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.organize.Destination

/** How one item classified against a profile's ordered rules. */
sealed interface Classification {
    /** A rule matched, so it claims the item. */
    data class Matched(
        val rule: Rule,
    ) : Classification

    /** Whether [rule] matches cannot be decided, for the given [cause]. */
    data class Indeterminate(
        val rule: Rule,
        val cause: IndeterminateCause,
    ) : Classification

    /** No rule matched and the item goes to the profile's default [destination]. */
    data class DefaultDestination(
        val destination: Destination,
    ) : Classification

    /** No rule claims the item. */
    data object NoRule : Classification

    /** The whole profile is disabled. */
    data object ProfileDisabled : Classification
}
