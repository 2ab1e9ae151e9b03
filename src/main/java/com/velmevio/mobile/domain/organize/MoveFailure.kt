/*
 * Failure reason for an item; NOT_VERIFIED failures stay pending and reconcilable.
 */
package com.velmevio.mobile.domain.organize

data class MoveFailure(val reason: FailureReason, override val message: String) : ItemReason
