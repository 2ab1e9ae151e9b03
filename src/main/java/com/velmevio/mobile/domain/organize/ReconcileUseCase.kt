package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reconcilia o histórico inacabado. Nenhum item é reexecutado.
 *
 * Para cada item reconciliável ([isReconcilable]), consulta o MediaStore uma vez
 * por referência:
 *
 * - consulta falhou ou sem linha para a ref → a ref entra em `unverifiable`;
 * - decisão de [decideReconciliation] → transição gravada no histórico e
 *   registrada em `outcomes`;
 * - sem decisão (FAILED não verificado cujo esperado não verifica) → a ref
 *   entra em `pendingVerification`.
 */
class ReconcileUseCase(
    private val repository: MediaRepository,
    private val history: OperationHistory,
    private val clock: EpochClock,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Runs on ioDispatcher. Items are only read and marked here, never moved again.
     */
    suspend fun reconcile(): ReconcileReport = withContext(ioDispatcher) {
        val outcomes = mutableListOf<ReconcileOutcome>()
        val unverifiable = mutableListOf<MediaRef>()
        val pendingVerification = mutableListOf<MediaRef>()
        history.operations().forEach { operation ->
            history.items(operation.id).filter(::isReconcilable).forEach { item ->
                when (val read = readCurrent(item.ref)) {
                    is SnapshotRead.Unverifiable ->
                        unverifiable += item.ref
                    is SnapshotRead.Found -> {
                        val decision = decideReconciliation(item, read.item)
                        if (decision != null) {
                            // The history write comes before the outcome is added. If it throws,
                            // reconcile fails with no report, and transitions already written
                            // stay.
                            history.reconcileTransition(
                                operationId = operation.id,
                                ref = item.ref,
                                newState = decision.state,
                                atEpochMillis = clock.nowMs(),
                                reason = decision.reason,
                                newRef = decision.newRef,
                            )
                            outcomes += ReconcileOutcome(
                                operation.id,
                                item.ref,
                                decision.state,
                                decision.reason,
                            )
                        } else pendingVerification += item.ref
                    }
                }
            }
        }
        ReconcileReport(
            decided = outcomes,
            unverified = unverifiable,
            kept = pendingVerification,
        )
    }

    private suspend fun readCurrent(ref: MediaRef): SnapshotRead = try {
        // Each ref is queried on its own, so a failing query affects only that ref.
        val found = repository.snapshot(listOf(ref))
        // containsKey separates a ref missing from the result (unverifiable) from a ref mapped to
        // null, which is passed on as Found(null) and handled as "file not found".
        if (found.containsKey(ref)) SnapshotRead.Found(found[ref])
        else SnapshotRead.Unverifiable
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown before the generic catch; otherwise a cancelled coroutine would
        // be recorded as an unverifiable ref and the loop would go on.
        throw cancelled
    } catch (e: Exception) {
        // Uma falha na consulta não aborta a reconciliação.
        SnapshotRead.Unverifiable
    }
}
