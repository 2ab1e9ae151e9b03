/*
 * Holds one reconciliation result, pairing an operation identifier and item reference with its
 * decided state and reason.
 */
package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

data class ReconcileOutcome(
    val operationId: String,
    val ref: MediaRef,
    val state: ItemState,
    val reason: ItemReason,
)
