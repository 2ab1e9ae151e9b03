package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult

/**
 * Porta de transporte do pedido de lixeira: lança a requisição ao sistema e
 * reporta o resultado (concedido / recusado / falhou). A confirmação do envio
 * é feita depois, pela releitura do estado em [MediaStoreTrasher].
 */
fun interface TrashRequestPort {
    /**
     * MediaStoreTrasher maps exceptions thrown here to FAILED. Cancellation still propagates.
     */
    suspend fun request(refs: List<MediaRef>): AuthorizationResult
}
