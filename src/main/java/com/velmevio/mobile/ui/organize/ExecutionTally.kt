package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.ItemState

/**
 * Contagens por estado. Mantém o último estado de cada item e as contagens já
 * acumuladas, de modo que um item que muda de estado é contado só uma vez.
 */
class ExecutionTally {
    private val stateByRef = HashMap<MediaRef, ItemState>()
    private val byState = IntArray(ItemState.entries.size)

    /** Registra o estado mais recente de [ref]. */
    fun update(ref: MediaRef, state: ItemState) {
        // put returns the prior state, and removing it from its bucket keeps each ref counted
        // once. For example, PLANNED, then RUNNING, then COMPLETED leaves only COMPLETED at 1.
        val previous = stateByRef.put(ref, state)
        if (previous != null) byState[previous.ordinal]--
        byState[state.ordinal]++
    }

    fun current(): ExecutionCounts = ExecutionCounts(
        byState[ItemState.COMPLETED.ordinal],
        byState[ItemState.SKIPPED.ordinal],
        byState[ItemState.FAILED.ordinal],
        byState[ItemState.CANCELLED.ordinal],
    )
}
