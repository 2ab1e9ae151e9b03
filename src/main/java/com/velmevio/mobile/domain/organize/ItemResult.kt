package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/** Resultado de um item. */
data class ItemResult(
    val ref: MediaRef,
    val state: ItemState,
    val reason: ItemReason?,
    /** Ref do destino, se houver. */
    val newRef: MediaRef?,
)
