package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * Materializa o estado de lixeira para um lote de refs a partir das linhas
 * `(id, IS_TRASHED)`.
 *
 * Mapeamento:
 * - `IS_TRASHED = 1` → [TrashState.TRASHED];
 * - qualquer outro valor → [TrashState.LIVE];
 * - id ausente nas linhas → [TrashState.ABSENT].
 *
 * Pura: mesma entrada produz a mesma saída e o mesmo mapa. Ids presentes nas
 * linhas mas fora do lote são ignorados; duplicatas nas linhas têm a última
 * ocorrência como vencedora.
 */
internal fun classifyTrashRows(
    batchRefs: List<MediaRef>,
    rows: List<Pair<Long, Int>>,
): Map<MediaRef, TrashState> {
    // associate keeps the last pair per key, so a repeated id takes the flag of its final row.
    val trashFlags = rows.associate { (id, isTrashed) ->
        id to if (isTrashed == 1) TrashState.TRASHED else TrashState.LIVE
    }
    // Equal refs in the batch collapse into one key.
    return batchRefs.associateWith { ref ->
        trashFlags[ref.id] ?: TrashState.ABSENT
    }
}
