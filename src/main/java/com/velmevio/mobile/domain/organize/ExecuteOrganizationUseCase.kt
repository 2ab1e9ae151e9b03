package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Execução do plano de organização.
 *
 * Fases:
 *  1. itens ainda PLANEJADOS sem confirmação explícita passam a CANCELADO;
 *  2. reverificação-prévia dos pendentes contra o snapshot atual;
 *  3. autorização de escrita em lote para os itens que sobraram;
 *  4. movimentação sequencial para cada `PlannedMove.targetName`, com releitura do
 *     destino após mover: só conclui se volume, tipo, pasta e nome conferirem.
 *
 * Cada transição é gravada no OperationHistory antes de ser aplicada em memória;
 * o progresso conta estados finais sobre o total de moves do plano.
 * Permissão perdida ([GlobalInterruption]) e falha de gravação após mover
 * ([HistoryWriteFailedAfterMove]) interrompem a sessão; cancelamento regulariza os
 * itens pendentes em NonCancellable e depois é relançado.
 */
class ExecuteOrganizationUseCase(
    private val repository: MediaRepository,
    private val nameIndex: NameIndex,
    private val mover: FileMover,
    private val authorizer: WriteAuthorizer,
    private val history: OperationHistory,
    private val clock: EpochClock,
    private val rules: DestinationRules = DestinationRules(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    suspend fun execute(
        plan: OperationPlan,
        confirmedRefs: Set<MediaRef>,
        onProgress: (ExecutionProgress) -> Unit = {},
    ): ExecutionResult = withContext(ioDispatcher) {
        // Each call gets its own Session, so slots and name caches are never shared between
        // executions.
        Session(plan, confirmedRefs, onProgress).perform()
    }

    /** Estado final de um item após a tentativa de mover. */
    private class Final(val state: ItemState, val reason: ItemReason?, val newRef: MediaRef?)

    private class GlobalInterruption : RuntimeException("erro global durante a organização")

    /** Sessão isolada de execução única (fases descritas na classe). */
    private inner class Session(
        private val plan: OperationPlan,
        private val confirmed: Set<MediaRef>,
        private val onProgress: (ExecutionProgress) -> Unit,
    ) {
        private val slots = LinkedHashMap<MediaRef, Slot>()
        private val namesByFolder = HashMap<Destination, MutableSet<String>?>()
        private val unrecorded = mutableListOf<MediaRef>()
        private var interrupted = false

        suspend fun perform(): ExecutionResult {
            // An empty plan returns before anything is written to the history.
            if (plan.moves.isEmpty()) {
                return ExecutionResult(plan.id, emptyList(), interrupted = false)
            }
            // Starting the operation only when the history holds no items for this plan lets a
            // repeated call with the same plan resume, with each slot rebuilt from the states
            // already recorded.
            if (history.items(plan.id).isEmpty()) history.startOperation(plan)
            loadSlots()
            try {
                // Fase 1: itens sem confirmação.
                cancelUnconfirmed()
                // Fase 2: reverificação-prévia.
                val handoff = revalidatePending()
                // Fase 3 e 4: autorizações-em-lote e movimentações sequenciais.
                authorizeAndMove(handoff)
            } catch (cancel: CancellationException) {
                // Regulariza os itens pendentes sem ser cancelado e relança.
                withContext(NonCancellable) { settleRemaining(PlanIssueKind.OPERATION_CANCELLED) }
                // Cancellation is rethrown after settling, so the caller gets the exception and no
                // ExecutionResult.
                throw cancel
            } catch (global: GlobalInterruption) {
                withContext(NonCancellable) { settleRemaining(PlanIssueKind.BATCH_INTERRUPTED) }
                interrupted = true
            } catch (persistence: HistoryWriteFailedAfterMove) {
                // This ref's final state exists only in memory, not in the history.
                unrecorded += persistence.ref
                withContext(NonCancellable) { settleRemaining(PlanIssueKind.BATCH_INTERRUPTED) }
                interrupted = true
            }
            return result()
        }

        private fun slot(ref: MediaRef): Slot = slots.getValue(ref)

        /**
         * Every ref in plan.moves must have a history item, because slot() uses getValue and
         * throws for any ref that was never loaded.
         */
        private suspend fun loadSlots() {
            for (item in history.items(plan.id)) {
                slots[item.ref] = Slot(item.state, item.reason, item.newRef)
            }
        }

        // --- fase 1: itens sem confirmação ---

        private suspend fun cancelUnconfirmed() {
            for (move in plan.moves) {
                if (slot(move.ref).state == ItemState.PLANNED && move.ref !in confirmed) {
                    setState(move.ref, ItemState.CANCELLED, PlanIssue(PlanIssueKind.NOT_CONFIRMED))
                }
            }
        }

        // --- fase 2: reverificação-prévia ---

        private suspend fun revalidatePending(): List<PlannedMove> {
            val pending = plan.moves.filter {
                // An item is pending only if both the plan and the restored slot still say
                // PLANNED. Items finished in an earlier session are not reread.
                it.state == ItemState.PLANNED && slot(it.ref).state == ItemState.PLANNED
            }
            val reads = readAll(pending.map { it.ref })
            val handoff = mutableListOf<PlannedMove>()
            for (move in pending) {
                // readAll returns an entry for every pending ref, so getValue cannot miss here.
                val reason = when (val read = reads.getValue(move.ref)) {
                    SnapshotRead.Unverifiable -> PlanIssue(PlanIssueKind.SOURCE_UNVERIFIABLE)
                    is SnapshotRead.Found ->
                        revalidate(move, read.item, namesFor(move.target), rules)
                }
                if (reason == null) {
                    handoff += move
                } else {
                    setState(move.ref, ItemState.SKIPPED, reason)
                }
            }
            return handoff
        }

        // --- fases 3 e 4: autorizações-em-lote e movimentações ---

        private suspend fun authorizeAndMove(handoff: List<PlannedMove>) {
            // An empty handoff returns before any state change, so the authorizer is never called
            // with an empty list.
            if (handoff.isEmpty()) return // nada restou para autorizar
            // Items are marked AWAITING_AUTHORIZATION before the authorizer is called, so a
            // cancellation or global interruption during the call settles them as CANCELLED
            // instead of leaving them PLANNED.
            for (move in handoff) setState(move.ref, ItemState.AWAITING_AUTHORIZATION)
            val verdict = try {
                authorizer.authorize(handoff.map { it.ref })
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (systemFailure: Exception) {
                // Qualquer outra falha do autorizador conta como falha de autorização.
                AuthorizationResult.FAILED
            }
            when (verdict) {
                AuthorizationResult.GRANTED -> moveSequentially(handoff)
                AuthorizationResult.DENIED -> abandon(
                    handoff, ItemState.CANCELLED, PlanIssue(PlanIssueKind.AUTHORIZATION_DENIED),
                )
                AuthorizationResult.CANCELLED -> abandon(
                    handoff, ItemState.CANCELLED, PlanIssue(PlanIssueKind.AUTHORIZATION_CANCELLED),
                )
                AuthorizationResult.FAILED -> abandon(
                    handoff, ItemState.FAILED,
                    MoveFailure(FailureReason.AUTHORIZATION_FAILED, "não foi possível obter autorização de escrita"),
                )
            }
        }

        private suspend fun abandon(
            moves: List<PlannedMove>,
            state: ItemState,
            reason: ItemReason,
        ) {
            for (move in moves) {
                // Only items still awaiting authorization change state. Anything already moved on
                // is left as it is.
                if (slot(move.ref).state == ItemState.AWAITING_AUTHORIZATION) {
                    setState(move.ref, state, reason)
                }
            }
        }

        private suspend fun moveSequentially(moves: List<PlannedMove>) {
            for (move in moves) {
                // Verificação cooperativa de cancelamento entre itens: os restantes
                // são regularizados e a sessão termina como interrompida.
                if (!coroutineContext.isActive) {
                    interrupted = true
                    withContext(NonCancellable) { settleRemaining(PlanIssueKind.OPERATION_CANCELLED) }
                    return
                }
                executeOne(move)
            }
        }

        private suspend fun executeOne(move: PlannedMove) {
            // The source is read again immediately before moving instead of reusing the phase 2
            // snapshot.
            val read = readOne(move.ref)
            if (read !is SnapshotRead.Found) {
                setState(move.ref, ItemState.SKIPPED, PlanIssue(PlanIssueKind.SOURCE_UNVERIFIABLE))
                return
            }
            val item = read.item
            // Última reverificação antes do mover, com a origem relida agora.
            val issue = revalidate(move, item, namesFor(move.target), rules)
            // A Found read can carry a null item. With no issue and no item, the item is skipped
            // as SOURCE_MISSING.
            if (issue == null && item != null) {
                // Uma vez iniciado, o item é movido e registrado mesmo sob cancelamento.
                withContext(NonCancellable) {
                    setState(move.ref, ItemState.RUNNING)
                    recordAfterMove(move, finalStateOf(move, invokeMover(item, move)))
                }
                return
            }
            setState(move.ref, ItemState.SKIPPED, issue ?: PlanIssue(PlanIssueKind.SOURCE_MISSING))
        }

        /**
         * Invoca o mover e reserva o nome de destino no índice da pasta, qualquer que
         * seja o desfecho. Permissão perdida e erros inesperados viram
         * [MoveOutcome.Failed] apenas para este item.
         */
        private suspend fun invokeMover(
            current: MediaItem,
            move: PlannedMove,
        ): MoveOutcome {
            val outcome = try {
                mover.move(current, move.target, move.targetName)
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (permission: SecurityException) {
                MoveOutcome.Failed(
                    FailureReason.PERMISSION_LOST,
                    "permissão de escrita perdida durante a movimentação",
                )
            } catch (unexpected: Exception) {
                MoveOutcome.Failed(
                    FailureReason.UNEXPECTED,
                    "erro inesperado: ${unexpected::class.java.simpleName}",
                )
            }
            // The name counts as taken in this destination whatever the outcome, so later moves in
            // the session are checked against it. Names are lowercased with the invariant locale
            // for case-insensitive comparison. With no cached index (null), nothing is reserved.
            namesFor(move.target)?.add(move.targetName.lowercase())
            return outcome
        }

        private suspend fun finalStateOf(move: PlannedMove, outcome: MoveOutcome): Final {
            val verified = when (outcome) {
                is MoveOutcome.Verified -> outcome
                is MoveOutcome.Failed ->
                    return Final(ItemState.FAILED, MoveFailure(outcome.reason, outcome.message), null)
            }
            // Só conclui se a releitura pela nova identidade confirmar volume e tipo,
            // pasta de destino e nome aplicado.
            val item = readAfterMove(verified.newRef)
            // All four checks must hold. For example, a newRef on the target volume whose reread
            // shows a different displayName gives FAILED with NOT_VERIFIED, and a failed reread
            // (null item) does the same.
            return if (verified.newRef.volume == move.target.volume
                && verified.newRef.kind == move.ref.kind
                && item != null
                && item.folder == move.target.toFolderRef()
                && item.displayName == move.targetName
            ) {
                Final(ItemState.COMPLETED, null, verified.newRef)
            } else {
                Final(
                    ItemState.FAILED,
                    MoveFailure(
                        reason = FailureReason.NOT_VERIFIED,
                        message = "reconsulta após mover não confirmou destino e nome",
                    ),
                    null,
                )
            }
        }

        /**
         * Persiste o estado pós-mover, com uma nova tentativa se a primeira gravação
         * falhar. Se a segunda também falha, o slot em memória recebe o estado final
         * e a falha vira [HistoryWriteFailedAfterMove], que interrompe a sessão.
         */
        private suspend fun recordAfterMove(move: PlannedMove, final: Final) {
            try {
                setState(move.ref, final.state, final.reason, final.newRef)
                return
            } catch (firstFailure: Exception) {
                // tentativa única de nova gravação abaixo
            }
            // A second failure leaves the file moved but unrecorded. The final state is kept in
            // memory so the result reports it, and the thrown exception adds the ref to
            // unrecorded.
            try {
                setState(move.ref, final.state, final.reason, final.newRef)
            } catch (persistence: Exception) {
                val current = slot(move.ref)
                current.state = final.state
                current.reason = final.reason
                current.newRef = final.newRef
                throw HistoryWriteFailedAfterMove(move.ref, final.state, persistence)
            }
        }

        // --- persistência de estado ---

        /**
         * Grava a transição no histórico e, só após gravar, aplica no slot e informa o
         * progresso. Falha de gravação propaga e deixa slot e progresso intocados.
         */
        private suspend fun setState(
            ref: MediaRef,
            state: ItemState,
            reason: ItemReason? = null,
            newRef: MediaRef? = null,
        ) {
            val current = slot(ref)
            // The history write comes before any in-memory change. If it throws, the slot keeps
            // its previous state and no progress is reported.
            history.transition(plan.id, ref, state, clock.nowMs(), reason, newRef)
            current.state = state
            current.reason = reason
            current.newRef = newRef
            onProgress(
                ExecutionProgress(
                    done = slots.values.count { it.state.isTerminal },
                    total = plan.moves.size,
                    ref = ref,
                    state = state,
                ),
            )
        }

        /**
         * Leva a estado final os itens que ficaram sem conclusão: RUNNING vira FALHA
         * por interrupção; PLANNED e AWAITING_AUTHORIZATION viram CANCELADO com o
         * motivo [kind]. Estados finais não são tocados.
         */
        private suspend fun settleRemaining(kind: PlanIssueKind) {
            for (move in plan.moves) {
                // Unlike slot(), a ref without a slot is skipped here, so settling never throws
                // for a missing item.
                val current = slots[move.ref] ?: continue
                val (state, reason) = when (current.state) {
                    ItemState.RUNNING -> ItemState.FAILED to MoveFailure(
                        FailureReason.INTERRUPTED,
                        "interrompido durante a verificação",
                    )
                    ItemState.PLANNED, ItemState.AWAITING_AUTHORIZATION ->
                        ItemState.CANCELLED to PlanIssue(kind)
                    else -> continue
                }
                // A failed write must not stop the loop, or the remaining items would stay
                // unsettled.
                try {
                    setState(move.ref, state, reason)
                } catch (writeFailure: Exception) {
                    // Sem gravação: aplica o estado só em memória e segue sem propagar.
                    current.state = state
                    current.reason = reason
                }
            }
        }

        // --- leituras ---

        private suspend fun readAll(refs: List<MediaRef>): Map<MediaRef, SnapshotRead> {
            if (refs.isEmpty()) return emptyMap()
            // Falha do lote (exceto permissão) cai para a consulta unitária por item.
            val bulk = try {
                repository.snapshot(refs)
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (permission: SecurityException) {
                // A permission failure in the batch read interrupts the whole session. Any other
                // batch failure falls back to one read per ref.
                throw GlobalInterruption()
            } catch (bulkFailure: Exception) {
                null // fallback unitário abaixo
            }
            return refs.associateWith { ref ->
                when {
                    // Each single read can still raise GlobalInterruption on its own.
                    bulk == null -> readOne(ref)
                    // Presente no lote (mesmo com valor nulo) vs ausente do lote.
                    ref in bulk -> SnapshotRead.Found(bulk[ref])
                    else -> SnapshotRead.Unverifiable
                }
            }
        }

        private suspend fun readOne(ref: MediaRef): SnapshotRead = try {
            val snapshot = repository.snapshot(listOf(ref))
            // Ausência da chave é Unverifiable; um valor nulo presente segue como Found.
            if (ref in snapshot) SnapshotRead.Found(snapshot[ref]) else SnapshotRead.Unverifiable
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (permission: SecurityException) {
            throw GlobalInterruption()
        } catch (readFailure: Exception) {
            SnapshotRead.Unverifiable
        }

        /** Relê o item movido pela nova identidade; nulo se a leitura falhar. */
        private suspend fun readAfterMove(ref: MediaRef): MediaItem? = try {
            // Here a SecurityException is not escalated. It yields null, which finishInStateOf
            // treats as not verified.
            repository.snapshot(listOf(ref))[ref]
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (readFailure: Exception) {
            null
        }

        /**
         * Nomes existentes no destino, em minúsculas, guardados por destino. Nulo
         * quando a leitura do índice falha; permissão perdida interrompe a sessão.
         */
        private suspend fun namesFor(destination: Destination): MutableSet<String>? {
            // The membership test, rather than a plain get, makes a cached null count as an
            // answer, so a failed index read is not retried for the same destination in this
            // session.
            if (destination in namesByFolder) return namesByFolder.getValue(destination)
            val names: MutableSet<String>? = try {
                nameIndex.namesIn(destination).mapTo(HashSet()) { it.lowercase() }
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (permission: SecurityException) {
                throw GlobalInterruption()
            } catch (indexFailure: Exception) {
                null
            }
            namesByFolder[destination] = names
            return names
        }

        // --- resultado ---

        private fun result(): ExecutionResult = ExecutionResult(
            operationId = plan.id,
            items = plan.moves.map { move ->
                val current = slot(move.ref)
                // Results follow plan.moves order, whatever order the history items were loaded
                // in.
                ItemResult(move.ref, current.state, current.reason, current.newRef)
            },
            interrupted = interrupted,
            unrecorded = unrecorded.toList(),
        )
    }

    /** Estado volátil por item: reconstruído do histórico a cada sessão. */
    private class Slot(var state: ItemState, var reason: ItemReason?, var newRef: MediaRef?)
}
