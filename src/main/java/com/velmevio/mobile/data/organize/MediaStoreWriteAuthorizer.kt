package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult
import com.velmevio.mobile.domain.organize.WriteAuthorizer
import java.util.concurrent.CancellationException

/**
 * Autorização de escrita do MediaStore: uma requisição do sistema por chunk
 * de até [chunkSize] arquivos. O lote só é concedido se todos os chunks forem
 * concedidos.
 */
class MediaStoreWriteAuthorizer(
    private val port: WriteRequestPort,
    private val chunkSize: Int = MAX_WRITE_REQUEST_REFS,
) : WriteAuthorizer {

    override suspend fun authorize(refs: List<MediaRef>): AuthorizationResult {
        // An empty list needs no system request and counts as granted.
        if (refs.isEmpty()) return AuthorizationResult.GRANTED

        // O primeiro chunk não concedido encerra o lote com o seu resultado.
        for (chunk in chunkForWriteRequests(refs, chunkSize)) {
            val result = try {
                port.request(chunk)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) {
                // Falha do transporte vira FAILED, sem crash.
                AuthorizationResult.FAILED
            }
            // Later chunks are never requested, and earlier granted chunks are not undone or
            // reported.
            if (result != AuthorizationResult.GRANTED) return result
        }
        return AuthorizationResult.GRANTED
    }
}
