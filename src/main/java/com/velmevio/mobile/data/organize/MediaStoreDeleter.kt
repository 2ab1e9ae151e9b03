package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.media.DeleteOutcome
import com.velmevio.mobile.domain.media.MediaDeleter
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Exclusão em lotes: um único pedido por lote.
 *
 * Sucesso exige verificação: cada item só conta como removido quando,
 * consultado novamente, ele já não está presente.
 * Itens cuja confirmação não chegou são devolvidos ao usuário como
 * incerteza explícita, nunca como removidos.
 */
class MediaStoreDeleter(
    private val port: DeleteRequestPort,
    private val verifier: TrashStateReader,
    private val chunkSize: Int = MAX_WRITE_REQUEST_REFS,
) : MediaDeleter {

    override suspend fun delete(refs: Collection<MediaRef>): DeleteOutcome {
        // Duplicates are removed first so the counts below compare against distinct targets.
        // Otherwise confirmed.size could never equal the input size.
        val targets = refs.distinct()
        if (targets.isEmpty()) return DeleteOutcome.Deleted(emptySet())
        // A single ref off the primary volume rejects the whole call before any request, so
        // nothing changes.
        if (targets.any { it.volume != "external_primary" }) {
            return DeleteOutcome.Failed(MSG_VOLUME)
        }

        val confirmed = mutableSetOf<MediaRef>()
        var handledCount = 0

        for (chunk in chunkForWriteRequests(targets, chunkSize)) {
            when (requestOrFailed(chunk)) {
                AuthorizationResult.GRANTED -> {
                    handledCount += chunk.size
                    confirmed += confirmedAbsent(chunk)
                }
                // Sem nenhum lote autorizado, a falha volta direto; depois disso
                // o restante fica "não autorizado" no retorno, nunca como sucesso
                AuthorizationResult.FAILED ->
                    if (handledCount == 0) return DeleteOutcome.Failed(MSG_SYSTEM) else break
                else ->
                    if (handledCount == 0) return DeleteOutcome.Denied else break
            }
        }

        // The result is Deleted only when every distinct target was verified absent, not just
        // authorized.
        if (confirmed.size == targets.size) return DeleteOutcome.Deleted(confirmed)

        // For example, with 400 targets in chunks of 150/150/100, if the first two are granted and
        // the third is denied, handledCount is 300. If 290 of those are confirmed, incomplete is
        // 10 and notAuthorized is 100.
        val incomplete = handledCount - confirmed.size
        val notAuthorized = targets.size - handledCount
        return DeleteOutcome.Failed(
            "Exclusão incompleta: ${confirmed.size} de ${targets.size} excluídos " +
                "definitivamente, $incomplete não confirmados e $notAuthorized não autorizados. " +
                "Confira a galeria antes de tentar de novo.",
            confirmed,
        )
    }

    private suspend fun requestOrFailed(chunk: List<MediaRef>): AuthorizationResult =
        try {
            port.request(chunk)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Erro ao pedir não é recusa explícita
            AuthorizationResult.FAILED
        }

    /**
     * A leitura do verificador determina o status final. Roda em
     * NonCancellable para que cancelar a coroutine não interrompa a checagem.
     */
    private suspend fun confirmedAbsent(chunk: List<MediaRef>): List<MediaRef> =
        try {
            val state = withContext(NonCancellable) { verifier.read(chunk) }
            // A ref missing from the returned state counts as not removed.
            chunk.filter { state[it] == TrashState.ABSENT }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Verificação falhou: nenhum item deste lote conta como removido
            emptyList()
        }

    private companion object {
        const val MSG_VOLUME =
            "Só é possível excluir mídia do armazenamento principal. Nada foi alterado."

        const val MSG_SYSTEM =
            "O sistema não confirmou o pedido de exclusão. " +
                "Confira a galeria antes de tentar de novo."
    }
}
