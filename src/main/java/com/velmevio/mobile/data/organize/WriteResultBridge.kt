package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.organize.AuthorizationResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Liga um launcher baseado em callback a uma chamada suspensa: [launch] dispara
 * o pedido e espera; [onResult] entrega a resposta quando ela volta.
 *
 * Regras:
 * - no máximo um pedido fica em espera por vez; um segundo [launch] devolve
 *   [AuthorizationResult.FAILED] sem disparar nada;
 * - sem launcher registrado, [launch] também devolve [AuthorizationResult.FAILED];
 * - cada resultado corresponde ao lançamento pendente mais antigo, e só completa
 *   o pedido em espera se for o dele;
 * - resultados de lançamentos que não estão mais em espera são descartados.
 *
 * Esta classe não impõe prazo algum: um pedido sem resposta fica em espera até
 * [onResult] ou [detach].
 */
internal class WriteResultBridge<R>(
    private val uiDispatcher: CoroutineDispatcher,
) {

    /** O pedido em espera, criado por [launch]. */
    private class Waiting(
        val id: Long,
        val deferred: CompletableDeferred<AuthorizationResult>,
    )

    private val lock = Any()
    private var launcher: ((R) -> Unit)? = null
    private var waiting: Waiting? = null
    private var lastId: Long = 0L

    /**
     * Ids já lançados cujo resultado ainda não voltou, na ordem de lançamento.
     */
    private val outstanding = ArrayDeque<Long>()

    /**
     * Registra o launcher usado pelos próximos [launch].
     */
    fun attach(launch: (R) -> Unit) {
        synchronized(lock) { launcher = launch }
    }

    /**
     * Remove o launcher, descarta os ids pendentes e completa o pedido em
     * espera, se houver, com [AuthorizationResult.FAILED].
     */
    fun detach() {
        val lost = synchronized(lock) {
            launcher = null
            // Results still due for earlier launches are ignored once this queue is empty.
            outstanding.clear()
            waiting.also { waiting = null }
        }
        // Completa fora do lock.
        lost?.deferred?.complete(AuthorizationResult.FAILED)
    }

    /**
     * Chamado de volta com o resultado do lançamento pendente mais antigo.
     * [granted] indica se o sistema concedeu a autorização.
     *
     * Sem lançamento pendente, não faz nada; se o pedido em espera não é o
     * desse lançamento, o resultado é descartado.
     */
    fun onResult(granted: Boolean) {
        val resolved = synchronized(lock) {
            // Ids are matched first in, first out. A cancelled launch keeps its id queued, so its
            // late result uses up that id and is dropped instead of completing the next request.
            val id = outstanding.removeFirstOrNull() ?: return
            val current = waiting
            if (current == null || current.id != id) return
            waiting = null
            current.deferred
        }
        resolved.complete(
            if (granted) AuthorizationResult.GRANTED else AuthorizationResult.CANCELLED,
        )
    }

    /**
     * Dispara [request] pelo launcher no [uiDispatcher] e suspende até o
     * resultado chegar por [onResult] ou [detach].
     *
     * Devolve [AuthorizationResult.FAILED] sem disparar nada se não houver
     * launcher ou se já houver um pedido em espera.
     */
    suspend fun launch(request: R): AuthorizationResult {
        val deferred = CompletableDeferred<AuthorizationResult>()
        // Registering the id before start fires lets a result that arrives during start itself
        // find its pending launch.
        val (id, start) = synchronized(lock) {
            val current = launcher ?: return AuthorizationResult.FAILED
            if (waiting != null) return AuthorizationResult.FAILED

            // Ids only grow, so a result for an old launch never matches a newer waiter.
            lastId += 1
            waiting = Waiting(lastId, deferred)
            outstanding.addLast(lastId)
            Pair(lastId, current)
        }

        var fired = false
        try {
            withContext(uiDispatcher) {
                start(request)
                fired = true
            }
        } catch (t: Throwable) {
            // Libera a vaga; desfaz o registro deste id só se o disparo não ocorreu.
            synchronized(lock) {
                // This removes by value, not with removeFirst, because ids of earlier cancelled
                // launches may still sit ahead in the queue.
                if (!fired) outstanding.remove(id)
                if (waiting?.id == id) waiting = null
            }
            throw t
        }

        return try {
            deferred.await()
        } finally {
            // Libera a vaga se ela ainda for deste pedido.
            synchronized(lock) {
                // This is an identity check: once onResult frees the slot, a newer launch may
                // already hold it, and that one must not be cleared.
                if (waiting?.deferred === deferred) waiting = null
            }
        }
    }
}
