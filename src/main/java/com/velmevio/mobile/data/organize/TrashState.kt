package com.velmevio.mobile.data.organize

/**
 * Estado de um item no MediaStore, lido depois do pedido de lixeira. Só
 * [TRASHED] confirma o envio; [LIVE] e [ABSENT] contam como não confirmados.
 */
enum class TrashState { TRASHED, LIVE, ABSENT }
