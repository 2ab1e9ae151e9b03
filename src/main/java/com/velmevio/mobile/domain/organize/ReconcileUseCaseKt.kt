@file:JvmName("ReconcileUseCaseKt")

package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaItem

/**
 * Appended to every reason so the history shows the decision came from the reconciliation query.
 */
private const val OBSERVATION_ORIGIN =
    "origem: consulta ao MediaStore na reconciliação"

/**
 * Itens aguardando autorização ou em execução são reconciliáveis; itens
 * falhados só quando o motivo é "não verificado".
 */
internal fun isReconcilable(item: HistoryItem): Boolean = when (item.state) {
    ItemState.AWAITING_AUTHORIZATION, ItemState.RUNNING -> true
    ItemState.FAILED -> item.reason.isNotVerified()
    else -> false
}

/**
 * Decisão por consulta para um item reconciliável, ou `null` para adiar:
 *
 * - esperado verificado (mesma pasta que o alvo + mesmo nome;
 *   tamanho/data conferidos quando o histórico os registrou) → COMPLETED;
 * - `FAILED` cujo esperado não verifica → `null` (adiado);
 * - qualquer outro estado → FAILED com a razão concreta.
 */
internal fun decideReconciliation(item: HistoryItem, current: MediaItem?): ReconcileDecision? {
    // A null current makes matches false, so the `!!` below only runs on a non-null item.
    val matches = current != null &&
        current.folder == item.target.toFolderRef() &&
        current.displayName == item.targetName
    // Tamanho e data conferidos só quando o histórico os registrou.
    val sizeMismatch = matches && item.sourceSizeBytes != null &&
        current!!.sizeBytes != item.sourceSizeBytes
    val dateMismatch = matches && item.sourceDateModifiedMs != null &&
        current!!.dateModifiedMs != item.sourceDateModifiedMs
    // A missing size or date in the history skips that check. A match on folder and name is then
    // enough.
    val verifies = matches && !sizeMismatch && !dateMismatch
    return when {
        verifies -> ReconcileDecision(
            state = ItemState.COMPLETED,
            reason = Observation(
                "verificada após reinício: pasta e nome conferem; " +
                    "${if (item.sourceSizeBytes == null) "tamanho não registrado no histórico" else "tamanho confere"}; " +
                    OBSERVATION_ORIGIN,
            ),
            newRef = item.ref,
        )
        // A FAILED item that does not verify returns null, so its recorded failure is kept and
        // reconcile lists it as pending.
        item.state == ItemState.FAILED -> null
        else -> {
            // Size is checked before date, so when both differ the size message wins. A plain
            // match here can only mean a date mismatch.
            val detail = when {
                current == null ->
                    "interrompida; arquivo não encontrado na reconciliação"
                matches && sizeMismatch ->
                    "interrompida; destino com nome certo, mas tamanho diferente do registrado"
                matches ->
                    "interrompida; destino com nome certo, mas data de modificação diferente"
                else -> "interrompida antes da verificação; não reexecutada"
            }
            ReconcileDecision(
                state = ItemState.FAILED,
                reason = MoveFailure(FailureReason.INTERRUPTED, "$detail ($OBSERVATION_ORIGIN)"),
                newRef = null, // nenhum fato materializado
            )
        }
    }
}
