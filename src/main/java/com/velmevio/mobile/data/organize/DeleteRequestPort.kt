package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult

/**
 * Porta para pedir a autorização de exclusão dos itens; o resultado chega como [AuthorizationResult].
 */
interface DeleteRequestPort {
    /**
     * One call covers the whole list and yields a single result.
     */
    suspend fun request(refs: List<MediaRef>): AuthorizationResult
}
