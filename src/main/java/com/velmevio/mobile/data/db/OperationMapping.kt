/*
 * Converts between the organize domain types and the Room rows that record operation history. A
 * PlannedMove becomes an OperationItemEntity when it is recorded, and stored rows are read back as
 * HistoryOperation and HistoryItem. An item's reason is flattened into three columns (kind, code,
 * message) by toReasonColumns and rebuilt by reasonFromColumns, so the two functions must be
 * changed together. Reading a row that breaks these column rules throws instead of returning a
 * partial item.
 */
package com.velmevio.mobile.data.db

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.FailureReason
import com.velmevio.mobile.domain.organize.HistoryItem
import com.velmevio.mobile.domain.organize.HistoryOperation
import com.velmevio.mobile.domain.organize.ItemReason
import com.velmevio.mobile.domain.organize.MoveFailure
import com.velmevio.mobile.domain.organize.Observation
import com.velmevio.mobile.domain.organize.PlanIssue
import com.velmevio.mobile.domain.organize.PlanIssueKind
import com.velmevio.mobile.domain.organize.PlannedMove

/**
 * A null reason gives three null columns. A PlanIssue stores its kind's enum name as the code, a
 * MoveFailure stores its reason's name, and an Observation keeps only the message.
 */
internal fun ItemReason?.toReasonColumns(): ReasonColumns = when (this) {
    null -> ReasonColumns(null, null, null)
    is PlanIssue -> ReasonColumns(ReasonKind.PLAN_ISSUE, kind.name, message)
    is MoveFailure -> ReasonColumns(ReasonKind.MOVE_FAILURE, reason.name, message)
    is Observation -> ReasonColumns(ReasonKind.OBSERVATION, null, message)
}

/**
 * A null kind means the item had no reason, and the other two columns are then ignored.
 */
internal fun reasonFromColumns(kind: ReasonKind?, code: String?, message: String?): ItemReason? = when (kind) {
    null -> null
    // requireNotNull throws IllegalArgumentException when a column is missing, and valueOf throws
    // when the stored name matches no constant of the current enum.
    ReasonKind.PLAN_ISSUE -> PlanIssue(PlanIssueKind.valueOf(requireNotNull(code)), requireNotNull(message))
    ReasonKind.MOVE_FAILURE -> MoveFailure(FailureReason.valueOf(requireNotNull(code)), requireNotNull(message))
    ReasonKind.OBSERVATION -> Observation(requireNotNull(message))
}

/**
 * Maps a planned move to a history row. The source folder, name, size and modification time come
 * from the move's snapshot, and the new* reference columns start as null.
 */
internal fun PlannedMove.toItemEntity(operationId: String, atMs: Long): OperationItemEntity {
    val reason = issue.toReasonColumns()
    return OperationItemEntity(
        operationId = operationId,
        volume = ref.volume,
        kind = ref.kind,
        mediaId = ref.id,
        sourceRelativePath = snapshot.folder.relativePath,
        sourceName = snapshot.displayName,
        targetVolume = target.volume,
        targetRelativePath = target.relativePath,
        targetName = targetName,
        state = state,
        reasonKind = reason.kind,
        reasonCode = reason.code,
        reasonMessage = reason.message,
        newVolume = null,
        newKind = null,
        newMediaId = null,
        updatedAtMs = atMs,
        sourceSizeBytes = snapshot.sizeBytes,
        sourceDateModifiedMs = snapshot.dateModifiedMs,
    )
}

internal fun OperationEntity.toDomain(): HistoryOperation =
    HistoryOperation(id = id, createdAtMs = createdAtMs, policy = policy)

/**
 * Rebuilds the domain item. The source folder uses the row's own volume, and the target goes
 * through destinationOf, which throws if the stored destination is rejected.
 */
internal fun OperationItemEntity.toDomain(): HistoryItem = HistoryItem(
    operationId = operationId,
    ref = MediaRef(volume, kind, mediaId),
    sourceFolder = FolderRef.of(volume, sourceRelativePath),
    sourceName = sourceName,
    target = destinationOf(targetVolume, targetRelativePath),
    targetName = targetName,
    state = state,
    reason = reasonFromColumns(reasonKind, reasonCode, reasonMessage),
    newRef = if (newVolume != null && newKind != null && newMediaId != null) {
        // newRef is built only when all three new* columns are set, so a row with only some of
        // them filled yields null.
        MediaRef(newVolume, newKind, newMediaId)
    } else null,
    updatedAtMs = updatedAtMs,
    sourceSizeBytes = sourceSizeBytes,
    sourceDateModifiedMs = sourceDateModifiedMs,
)

// Destino gravado no histórico deve ser válido; se não for, falha com erro.
internal fun destinationOf(volume: String, relativePath: String): Destination =
    (Destination.of(volume, relativePath) as? DestinationResult.Ok)?.destination
        ?: error("destino inválido gravado no histórico: $volume/$relativePath")
