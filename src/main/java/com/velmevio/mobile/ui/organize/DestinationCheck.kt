package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.Destination

/**
 * Whether the current draft (if any) is a usable [Destination].
 *
 * Distinct from having *no* draft at all.
 */
sealed interface DestinationCheck {
    /** Nothing chosen and no text typed. */
    data object Empty : DestinationCheck

    /** A usable, resolved destination. */
    data class Valid(
        val destination: Destination,
    ) : DestinationCheck

    /** Something was chosen or typed but it does not resolve to a real destination. */
    data class Invalid(
        val problems: List<UiText>,
    ) : DestinationCheck
}
