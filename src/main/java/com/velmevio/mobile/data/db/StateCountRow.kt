package com.velmevio.mobile.data.db

import com.velmevio.mobile.domain.organize.ItemState

/** Linha agregada do resumo: total de itens por estado, para uma operação. */
data class StateCountRow(
    val operationId: String,
    val state: ItemState,
    val count: Int,
)
