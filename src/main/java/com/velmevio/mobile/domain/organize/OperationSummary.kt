package com.velmevio.mobile.domain.organize

/** Resumo de uma operação. */
data class OperationSummary(
    val operation: HistoryOperation,
    val status: OperationStatus,
    val countsByState: Map<ItemState, Int>,
    val destinations: List<String>,
    val needsAttention: Boolean,
)
