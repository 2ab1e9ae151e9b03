package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaTrasher
import com.velmevio.mobile.domain.media.TrashOutcome
import com.velmevio.mobile.domain.organize.AuthorizationResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Envia mídia para a lixeira do MediaStore: uma requisição do sistema por
 * chunk e, depois de cada requisição concedida, releitura do estado para
 * confirmar o que de fato foi para a lixeira. Só o confirmado conta como
 * sucesso.
 */
class MediaStoreTrasher(
    private val port: TrashRequestPort,
    private val verifier: TrashStateReader,
    private val chunkSize: Int = MAX_WRITE_REQUEST_REFS,
) : MediaTrasher {

    override suspend fun trash(refs: Collection<MediaRef>): TrashOutcome {
        // Duplicates are dropped first, so a repeated ref is requested once and counted once in
        // the totals.
        val requested = refs.distinct()
        if (requested.isEmpty()) return TrashOutcome.Trashed(emptySet())

        // Só mídia do volume primário é aceita; qualquer outro volume recusa
        // o lote inteiro antes de qualquer requisição.
        val estrangeiros = requested.filter { it.volume != "external_primary" }
        if (estrangeiros.isNotEmpty()) return TrashOutcome.Failed(MSG_VOLUME)

        val chunks = chunkForWriteRequests(requested, chunkSize)
        val confirmed = mutableSetOf<MediaRef>()
        val notConfirmed = mutableListOf<MediaRef>()

        chunks.forEachIndexed { index, chunk ->
            val result = requestOrFailed(chunk)
            if (result != AuthorizationResult.GRANTED) {
                // Se algum chunk anterior já foi enviado, o resultado é
                // parcial; senão nada foi alterado e vale o motivo da recusa.
                val partialNow = confirmed.isNotEmpty() || notConfirmed.isNotEmpty()
                return if (partialNow) {
                    // drop(index) keeps the refused chunk, so it is counted as not sent. With
                    // three chunks of 150 refused on the third, notRequested is 150.
                    partial(
                        confirmed = confirmed.size,
                        total = requested.size,
                        notConfirmed = notConfirmed.size,
                        notRequested = chunks.drop(index).sumOf { it.size },
                    )
                } else when (result) {
                    // Reached only when nothing was sent yet. FAILED gets the system message; any
                    // other non-granted result becomes Denied.
                    AuthorizationResult.FAILED -> TrashOutcome.Failed(MSG_SYSTEM)
                    else -> TrashOutcome.Denied
                }
            }
            verifyChunk(chunk, confirmed, notConfirmed)
        }

        // Trashed only when every requested ref was confirmed. A single unconfirmed ref turns the
        // whole batch into a partial failure.
        return if (notConfirmed.isEmpty()) {
            TrashOutcome.Trashed(confirmed)
        } else {
            partial(
                confirmed = confirmed.size,
                total = requested.size,
                notConfirmed = notConfirmed.size,
                notRequested = 0,
            )
        }
    }

    private suspend fun requestOrFailed(chunk: List<MediaRef>): AuthorizationResult = try {
        port.request(chunk)
    } catch (cancellation: CancellationException) {
        // Cancellation is rethrown before the catch-all so coroutine cancellation is never turned
        // into FAILED.
        throw cancellation
    } catch (_: Exception) {
        // Falha do transporte vira FAILED, sem crash.
        AuthorizationResult.FAILED
    }

    // Relê o estado do chunk sem ser cancelável; se a leitura falhar, o chunk
    // inteiro conta como não confirmado.
    private suspend fun verifyChunk(
        chunk: List<MediaRef>,
        confirmed: MutableSet<MediaRef>,
        notConfirmed: MutableList<MediaRef>,
    ) {
        val states = try {
            // Runs even if the caller is cancelled, so the state after an already granted request
            // is still read.
            withContext(NonCancellable) { verifier.read(chunk) }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            emptyMap()
        }
        // A ref missing from the map counts as not confirmed, the same as LIVE or ABSENT.
        chunk.forEach { ref ->
            if (states[ref] == TrashState.TRASHED) confirmed += ref else notConfirmed += ref
        }
    }

    private fun partial(confirmed: Int, total: Int, notConfirmed: Int, notRequested: Int) =
        TrashOutcome.Failed(
            "Envio para a lixeira incompleto: $confirmed de $total confirmadas na lixeira, " +
                "$notConfirmed não confirmadas pelo MediaStore e $notRequested não enviadas " +
                "(autorização recusada ou falhou). Confira a lixeira antes de tentar de novo.",
        )

    private companion object {
        const val MSG_SYSTEM =
            "O sistema não concluiu o pedido de lixeira. Nada foi alterado."
        const val MSG_VOLUME =
            "Só é possível enviar para a lixeira mídia do armazenamento principal. Nada foi alterado."
    }
}
