package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/** Persisted record of operations and their items; each state change is stored before it is applied. */
interface OperationHistory {
    suspend fun startOperation(plan: OperationPlan)

    suspend fun transition(
        operationId: String, ref: MediaRef, newState: ItemState, atMs: Long, reason: ItemReason?, newRef: MediaRef?,
    )

    /** Like [transition], also allowing FAILED(NOT_VERIFIED) → COMPLETED. */
    suspend fun reconcileTransition(
        operationId: String, ref: MediaRef, newState: ItemState, atEpochMillis: Long, reason: ItemReason?, newRef: MediaRef?,
    )

    suspend fun operations(): List<HistoryOperation>

    suspend fun items(operationId: String): List<HistoryItem>

    suspend fun summaries(): List<OperationSummary>
}
