package com.velmevio.mobile.domain.media

/**
 * Resultado de uma tentativa de exclusão.
 */
sealed interface DeleteOutcome {
    /** Itens apagados. */
    data class Deleted(val refs: Set<MediaRef>) : DeleteOutcome

    /** Exclusão negada; nenhum item foi apagado. */
    data object Denied : DeleteOutcome

    /** Falha; [deleted] traz os itens apagados antes do erro (pode ser vazio). */
    data class Failed(val message: String, val deleted: Set<MediaRef> = emptySet()) : DeleteOutcome
}
