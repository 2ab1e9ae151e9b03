/*
 * Carries what Destination.of returns: a canonical Destination on success, or the DestinationError
 * that caused rejection.
 */
package com.velmevio.mobile.domain.organize

/** Result of validating/constructing a [Destination]. */
sealed interface DestinationResult {
    data class Ok(val destination: Destination) : DestinationResult

    data class Rejected(val error: DestinationError) : DestinationResult
}
