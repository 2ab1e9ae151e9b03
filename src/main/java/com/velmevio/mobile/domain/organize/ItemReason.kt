/*
 * Sealed item reason; MoveFailure implements it, carrying a message.
 */
package com.velmevio.mobile.domain.organize

sealed interface ItemReason {
    val message: String
}
