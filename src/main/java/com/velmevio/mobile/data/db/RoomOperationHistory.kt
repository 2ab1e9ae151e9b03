/*
 * Persists the history of organize operations in Room and rebuilds per-operation summaries from
 * it. startOperation writes the operation and one item per planned move, and must run before any
 * transition on those items, since a missing item throws. Each later state change goes through one
 * read-validate-update transaction. Normal and reconciling transitions differ only in the legality
 * predicate they pass. Summaries come from a fixed number of aggregate queries, whatever the
 * number of operations.
 */
package com.velmevio.mobile.data.db

import androidx.room.withTransaction
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.HistoryItem
import com.velmevio.mobile.domain.organize.HistoryOperation
import com.velmevio.mobile.domain.organize.ItemReason
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.OperationHistory
import com.velmevio.mobile.domain.organize.OperationPlan
import com.velmevio.mobile.domain.organize.OperationSummary
import com.velmevio.mobile.domain.organize.canReconcile
import com.velmevio.mobile.domain.organize.canTransition
import com.velmevio.mobile.domain.organize.summarize

class RoomOperationHistory(private val database: AppDatabase) : OperationHistory {

    private val dao = database.operationDao()

    /** Registra a operação e todos os itens, atomicamente. */
    override suspend fun startOperation(plan: OperationPlan) {
        // Both inserts share one transaction, so a failure in either leaves no operation row
        // without its items.
        database.withTransaction {
            dao.insertOperation(
                OperationEntity(id = plan.id, createdAtMs = plan.createdAtMs, policy = plan.policy),
            )
            dao.insertItems(plan.moves.map { it.toItemEntity(plan.id, plan.createdAtMs) })
        }
    }

    /**
     * Legality here depends only on the current and target states; the predicate ignores the
     * recorded reason.
     */
    override suspend fun transition(
        operationId: String, ref: MediaRef, newState: ItemState, atMs: Long, reason: ItemReason?, newRef: MediaRef?,
    ) = writeTransition(operationId, ref, newState, atMs, reason, newRef) { from, _, to -> canTransition(from, to) }

    /**
     * Unlike transition, this predicate also receives the reason already stored on the item, so
     * reconciliation can allow or refuse a move depending on why the item reached its state.
     */
    override suspend fun reconcileTransition(
        operationId: String, ref: MediaRef, newState: ItemState, atEpochMillis: Long, reason: ItemReason?, newRef: MediaRef?,
    ) = writeTransition(operationId, ref, newState, atEpochMillis, reason, newRef) { from, recordedReason, to ->
        canReconcile(from, recordedReason, to)
    }

    /**
     * Primitiva única de escrita de estado: lê o item, valida a transição contra a razão registrada,
     * grava. Item ausente é inconsistência da persistência e falha fechado.
     */
    private suspend fun writeTransition(
        operationId: String,
        ref: MediaRef,
        newState: ItemState,
        atMs: Long,
        reason: ItemReason?,
        newRef: MediaRef?,
        legal: (from: ItemState, recordedReason: ItemReason?, to: ItemState) -> Boolean,
    ) {
        // The legality check and the update run in the same transaction, so the check is based on
        // the row that is then overwritten.
        database.withTransaction {
            val item = dao.findItem(operationId, ref.volume, ref.kind, ref.id)
                ?: error("item sem histórico: operação=$operationId ref=$ref")
            val recordedReason = reasonFromColumns(item.reasonKind, item.reasonCode, item.reasonMessage)
            check(legal(item.state, recordedReason, newState)) {
                "transição ilegal ${item.state} -> $newState (operação=$operationId ref=$ref)"
            }
            // Reason and newRef overwrite the stored values rather than merging, so a null newRef
            // clears any previously recorded destination.
            val columns = reason.toReasonColumns()
            val updated = item.copy(
                state = newState,
                reasonKind = columns.kind,
                reasonCode = columns.code,
                reasonMessage = columns.message,
                newVolume = newRef?.volume,
                newKind = newRef?.kind,
                newMediaId = newRef?.id,
                updatedAtMs = atMs,
            )
            // An update touching zero or several rows throws, which rolls back the whole
            // transaction.
            check(dao.updateItem(updated) == 1) { "gravação do item não afetou exatamente uma linha" }
        }
    }

    override suspend fun operations(): List<HistoryOperation> = dao.operations().map { it.toDomain() }

    override suspend fun items(operationId: String): List<HistoryItem> =
        dao.items(operationId).map { it.toDomain() }

    override suspend fun summaries(): List<OperationSummary> {
        // Quatro consultas + agregação em memória — sem N+1 nas operações.
        val operations = dao.operations()
        // States with no items in an operation have no count row; countsByState later fills those
        // with 0.
        val countsByOperation = dao.stateCounts().groupBy { it.operationId }
        val pathsByOperation = dao.destinationRows().groupBy({ it.operationId }, { it.path })
        val nonTerminal = ItemState.entries.filterNot { it.isTerminal }.map { it.name }
        val attention = dao.operationsNeedingAttention(
            nonTerminal, "MOVE_FAILURE", "NOT_VERIFIED",
        ).toSet()
        return operations.map { entity ->
            val rows = countsByOperation[entity.id].orEmpty()
            val counts = rows.associate { it.state to it.count }
            // Expands the counts into one entry per item. For example, a count of 2 for state A
            // and 1 for state B gives [A, A, B]. The list grows with the number of items.
            val stateOfEveryItem = rows.flatMap { row -> List(row.count) { row.state } }
            val operation = entity.toDomain()
            OperationSummary(
                operation = operation,
                status = summarize(stateOfEveryItem),
                countsByState = ItemState.entries.associateWith { counts[it] ?: 0 },
                destinations = pathsByOperation[entity.id].orEmpty().distinct().sorted(),
                needsAttention = entity.id in attention,
            )
        }
    }

    /** Contagens por estado por operação numa única consulta agregada. */
    suspend fun stateCountsByOperation(): Map<String, Map<ItemState, Int>> =
        dao.stateCounts().groupBy { it.operationId }
            .mapValues { byOperation -> byOperation.value.associate { it.state to it.count } }

    /** Itens de várias operações em lotes, sem uma consulta por item. */
    suspend fun itemsByOperation(operationIds: Collection<String>): Map<String, List<HistoryItem>> =
        operationIds.distinct()
            .chunked(OPERATION_BATCH)
            .flatMap { dao.itemsOfOperations(it) }
            .groupBy({ it.operationId }, { it.toDomain() })

    private companion object {
        // Operation ids are deduplicated and sent in groups of at most this size. For example, 450
        // ids become three queries of 200, 200 and 50. Operations with no items do not appear in
        // the resulting map.
        const val OPERATION_BATCH = 200
    }
}
