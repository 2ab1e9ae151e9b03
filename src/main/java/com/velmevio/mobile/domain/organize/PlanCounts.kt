/*
 * Aggregates a list of planned moves into totals for the whole plan. The skipped count is derived
 * from per-reason counts of moves that carry an issue.
 */
package com.velmevio.mobile.domain.organize

/** Contadores agregados de um plano. */
data class PlanCounts(
    val total: Int,
    val toMove: Int,
    val renamed: Int,
    val skippedByReason: Map<PlanIssueKind, Int>,
) {
    /**
     * Counts moves that have an issue, not moves in the SKIPPED state.
     */
    val skipped: Int get() = skippedByReason.values.sum()

    companion object {
        fun of(moves: List<PlannedMove>): PlanCounts = PlanCounts(
            total = moves.size,
            toMove = moves.count { it.state == ItemState.PLANNED },
            renamed = moves.count { it.renamed },
            skippedByReason = moves.mapNotNull { it.issue?.kind }.groupingBy { it }.eachCount(),
        )
    }
}
