package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * A decisão de reconciliação para uma operação: estado, motivo e, quando
 * conhecida, a nova referência do item.
 */
data class ReconcileDecision(
    val state: ItemState,
    val reason: ItemReason,
    /**
     * Nova referência do item, quando conhecida.
     */
    val newRef: MediaRef?,
)
