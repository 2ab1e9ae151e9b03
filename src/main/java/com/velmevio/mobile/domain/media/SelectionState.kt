package com.velmevio.mobile.domain.media

/**
 * Seleção de mídias entre pastas, pela referência. Visibilidade e
 * "totais" são função pura dos visíveis passados por quem chama.
 * Imutável.
 */
data class SelectionState(
    val selected: Set<MediaRef> = emptySet(),
) {
    val count: Int get() = selected.size

    /**
     * Adds the reference if absent, removes it if present.
     */
    fun toggle(ref: MediaRef): SelectionState = copy(
        selected = if (ref in selected) selected - ref else selected + ref,
    )

    /** Marca todos os visíveis (união com as seleções atuais). */
    fun selectVisible(visible: Collection<MediaRef>): SelectionState =
        copy(selected = selected + visible)

    fun clear(): SelectionState = SelectionState()

    /** Desmarca visíveis marcados; marca os visíveis desmarcados. */
    fun invert(visible: Collection<MediaRef>): SelectionState {
        val set = visible.toSet()
        // Symmetric difference: selected {a,b} with visible {b,c} gives {a,c}; selections outside
        // the visible set stay untouched.
        return copy(selected = (selected - set) + (set - selected))
    }

    /**
     * Poda seleções que não existem mais; as demais sobrevivem.
     */
    fun prune(existing: Collection<MediaRef>): SelectionState =
        copy(selected = selected intersect existing.toSet())

    /** Quantos selecionados estão fora da listagem visível. */
    fun hiddenCount(visible: Collection<MediaRef>): Int {
        val set = visible.toSet()
        // Counts selections kept from other folders or filters that the current listing doesn't
        // show.
        return selected.count { it !in set }
    }

    /**
     * Tamanho acumulado dos selecionados, via lookup referencia→item.
     * Referência sem item correspondente conta 0.
     */
    fun totalBytes(lookup: Map<MediaRef, MediaItem>): Long =
        selected.sumOf { lookup[it]?.sizeBytes ?: 0L }
}
