package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult

/**
 * Pede a autorização do sistema para escrever no acervo e devolve o resultado
 * ao fim da concessão.
 */
interface WriteRequestPort {
    /**
     * Pede autorização para escrever em [refs].
     *
     * Suspende até a resposta voltar e devolve qual foi.
     */
    suspend fun request(refs: List<MediaRef>): AuthorizationResult
}
