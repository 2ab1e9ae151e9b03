package com.velmevio.mobile.domain.media

/**
 * Conjunto de filtros aplicáveis às mídias da biblioteca. Cada campo em "nenhum"
 * (vazio/null/false) significa "sem restrição". Filtros combinam em AND entre dimensões; dentro
 * de uma lista, os valores combinam em OR.
 */
data class MediaFilter(
    /** Tipos aceitos; vazio = todos. */
    val kinds: Set<MediaKind> = emptySet(),
    /** Orientações aceitas; vazio = todas. Itens sem orientação ficam de fora sempre que há uma restrição aqui. */
    val orientations: Set<Orientation> = emptySet(),
    /** Extensões aceitas (espaços, ponto inicial e maiúsculas são ignorados); vazio = todas. */
    val extensions: Set<String> = emptySet(),
    /** Faixa da data efetiva em epoch millis — entre [start, endInclusive], null = sem filtro. */
    val dateRange: LongRange? = null,
    /** Tamanho em bytes — entre [start, endInclusive], null = sem filtro. */
    val sizeRange: LongRange? = null,
    /** Se true, mostra apenas itens ainda não organizados. */
    val onlyUnorganized: Boolean = false,
    /** Quando não-null, mostra apenas mídias cuja [MediaItem.folder] é esta pasta. */
    val folderFilter: FolderRef? = null,
)

/**
 * Aplica [filter] (estático) + [order] às [items] e devolve a lista pronta para a grade.
 *
 * Ordenação determinística por [SortField] com desempate por `MediaRef` (volume/kind/id).
 *
 * Também informa quantos itens passaram em todos os filtros menos o de orientação e, entre
 * esses, quantos não têm orientação identificável.
 */
fun applyFilter(
    items: Collection<MediaItem>,
    filter: MediaFilter,
    order: SortOrder,
    organizedRefs: Set<com.velmevio.mobile.domain.media.MediaRef>,
): FilterResult {
    /**
     * Normalizes the filter values once. For example, " .MP4" becomes "mp4". item.extension is
     * compared as stored.
     */
    val extensions = filter.extensions.mapTo(HashSet()) { it.trim().removePrefix(".").lowercase() }

    fun matchesAllButOrientation(item: MediaItem): Boolean {
        if (filter.kinds.isNotEmpty() && item.ref.kind !in filter.kinds) return false
        if (filter.extensions.isNotEmpty() && item.extension !in extensions) return false
        if (filter.folderFilter != null && item.folder != filter.folderFilter) return false
        if (filter.dateRange != null) {
            // With a date range set, items without a valid date are excluded even if
            // effectiveDateMs falls inside the range.
            if (!item.hasValidDate || item.effectiveDateMs !in filter.dateRange) return false
        }
        if (filter.sizeRange != null && item.sizeBytes !in filter.sizeRange) return false
        if (filter.onlyUnorganized && item.ref in organizedRefs) return false
        return true
    }

    /**
     * The orientation check runs apart from the others so the result can report how many items
     * only the orientation filter hid.
     */
    val candidates = items.filter { matchesAllButOrientation(it) }
    val orientationPassing =
        if (filter.orientations.isEmpty()) {
            candidates
        } else {
            // Items with null orientation are excluded whenever any orientation is selected.
            candidates.filter { it.orientation != null && it.orientation in filter.orientations }
        }

    val sorted = orientationPassing.sortedWith(comparatorFor(order))
    return FilterResult(
        sorted,
        candidates.size,
        candidates.count { it.orientation == null },
    )
}

private fun comparatorFor(order: SortOrder): Comparator<MediaItem> {
    val primary: Comparator<MediaItem> =
        when (order.field) {
            SortField.NAME -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName }
            SortField.DATE -> compareBy { it.effectiveDateMs }
            SortField.SIZE -> compareBy { it.sizeBytes }
        }
    // Only the primary key is reversed. The ref tie-break stays ascending, so ties order the same
    // way in both directions.
    val directed = if (order.descending) primary.reversed() else primary
    return directed.thenComparator { a, b -> REF_ORDER.compare(a.ref, b.ref) }
}

/**
 * Uses the kind's ordinal, so reordering MediaKind changes tie order.
 */
private val REF_ORDER: Comparator<com.velmevio.mobile.domain.media.MediaRef> =
    compareBy({ it.volume }, { it.kind.ordinal }, { it.id })
