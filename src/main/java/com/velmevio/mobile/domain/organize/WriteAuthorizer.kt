package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * Pede autorização de escrita para as referências; suspende até que o
 * resultado esteja disponível.
 */
interface WriteAuthorizer {
    /**
     * One result covers every ref passed in a single call.
     */
    suspend fun authorize(refs: List<MediaRef>): AuthorizationResult
}
