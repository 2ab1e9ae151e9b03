package com.velmevio.mobile.ui.organize

/**
 * Outcome tally of the execution task.
 */
data class ExecutionCounts(
    val completed: Int,
    val skipped: Int,
    val failed: Int,
    val cancelled: Int,
) {
    /** Every item that reached an outcome (completed, skipped, failed or cancelled). */
    val finished: Int
        get() = completed + skipped + failed + cancelled
}
