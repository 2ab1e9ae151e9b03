package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * O que a reconciliação decidiu, separado por resultado.
 */
data class ReconcileReport(
    /**
     * Decisões já tomadas, uma por operação.
     */
    val decided: List<ReconcileOutcome>,
    /**
     * Itens que não puderam ser verificados.
     */
    val unverified: List<MediaRef>,
    /**
     * Itens mantidos; vazio por padrão.
     */
    val kept: List<MediaRef> = emptyList(),
)
