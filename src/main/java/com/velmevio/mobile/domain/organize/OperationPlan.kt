/*
 * Plan of moves under one conflict policy, with precomputed counts.
 */
package com.velmevio.mobile.domain.organize

/** Plano de operação. */
data class OperationPlan(
    val id: String,
    val createdAtMs: Long,
    val policy: ConflictPolicy,
    val moves: List<PlannedMove>,
) {
    init {
        // Rejects any plan listing the same ref twice.
        require(moves.map { it.ref }.toSet().size == moves.size) { "refs duplicadas no plano" }
    }

    val counts = PlanCounts.of(moves)
}
