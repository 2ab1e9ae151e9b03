/*
 * Builds the results screen for one Connect session and runs a guarded deletion of phone media
 * that the desktop has verified as imported. loadResults pulls the desktop's latest per-file
 * results into the DAO, reads the session and its files back, counts the outcomes, and keeps as
 * deletion candidates only files whose states and hashes qualify and whose current media snapshot
 * still matches the recorded source size and modification time. deleteEligibleFiles fetches the
 * desktop results again, checks each candidate against both the fresh desktop item and a fresh
 * media snapshot, and only then hands the surviving refs to the deleter. All screen state lives in
 * one StateFlow that is updated by copy, and isDeleting keeps deletions from overlapping.
 */
package com.velmevio.mobile.connect.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.connect.domain.models.ConnectImportState
import com.velmevio.mobile.connect.domain.models.ConnectTransferState
import com.velmevio.mobile.connect.network.dtos.FileResultItemDto
import com.velmevio.mobile.data.db.ConnectDao
import com.velmevio.mobile.data.db.ConnectFileEntity
import com.velmevio.mobile.domain.media.DeleteOutcome
import com.velmevio.mobile.domain.media.MediaDeleter
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * sessionId scopes every DAO query and every desktop refresh, and desktopResultsRefresher returns
 * a Result whose failure the code branches on.
 */
class TransferResultsViewModel(
    val sessionId: String,
    private val connectDao: ConnectDao,
    private val mediaRepository: MediaRepository,
    private val deleter: MediaDeleter,
    private val desktopResultsRefresher: suspend (String) -> Result<List<FileResultItemDto>>
) : ViewModel() {

    /**
     * Every update copies the previous value, so fields not named in a copy, such as
     * deleteSuccessCount or deletedRefs, carry over across reloads.
     */
    private val _uiState = MutableStateFlow(TransferResultsUiState())
    val uiState: StateFlow<TransferResultsUiState> = _uiState.asStateFlow()

    init {
        // Results load as soon as the view model is created, and callers can call loadResults
        // again to refresh.
        loadResults()
    }

    fun loadResults() {
        viewModelScope.launch {
            // Atualiza o estado validado pelo desktop antes de decidir a exclusão.
            val remoteResults = desktopResultsRefresher(sessionId)
            // A failed refresh is ignored here, so the screen falls back to the results already
            // stored locally.
            if (remoteResults.isSuccess) {
                // Each desktop item overwrites the stored row matched by session and fileId,
                // stamped with the phone's current time.
                remoteResults.getOrThrow().forEach { dto ->
                    connectDao.updateFileResult(
                        sessionId = sessionId,
                        fileId = dto.fileId,
                        transferState = dto.transferState,
                        importState = dto.importState,
                        verifiedSha256 = dto.verifiedSha256,
                        destinationRef = dto.destinationRef,
                        deletionEligible = dto.deletionEligible,
                        failureReason = dto.failureReason,
                        updatedAtUtcMs = System.currentTimeMillis()
                    )
                }
            }

            // These reads come after the updates, so the counts below reflect the refreshed rows.
            val session = connectDao.getSession(sessionId)
            val files = connectDao.getFilesForSessionList(sessionId)

            // Contadores para o resumo.
            val imported = files.count {
                val ts = ConnectTransferState.fromWire(it.transferState)
                val importState = ConnectImportState.fromWire(it.importState)
                ts == ConnectTransferState.ImportedVerified &&
                    (importState == ConnectImportState.IMPORTED_VERIFIED || importState == ConnectImportState.RENAMED_ON_CONFLICT)
            }
            val alreadyPresent = files.count {
                ConnectImportState.fromWire(it.importState) == ConnectImportState.ALREADY_PRESENT_VERIFIED
            }
            // A file whose transfer state is Failed and whose import state is FAILED is still
            // counted once, because count tests each file a single time; the four counters need
            // not add up to the number of files.
            val failed = files.count {
                ConnectTransferState.fromWire(it.transferState) == ConnectTransferState.Failed ||
                    ConnectImportState.fromWire(it.importState) == ConnectImportState.FAILED
            }
            // Every state before the import finishes, including Verified, is reported as
            // pendingCount.
            val inProgress = files.count {
                val ts = ConnectTransferState.fromWire(it.transferState)
                ts == ConnectTransferState.Pending ||
                ts == ConnectTransferState.Receiving ||
                ts == ConnectTransferState.AwaitingVerification ||
                ts == ConnectTransferState.Verifying ||
                ts == ConnectTransferState.Verified ||
                ts == ConnectTransferState.Importing
            }

            // A elegibilidade local não decide sozinha: o snapshot atual precisa conferir.
            val eligibleEntities = files.filter { isEligibleCandidate(it) }
            val eligibleRefs = mutableSetOf<MediaRef>()
            var totalBytes = 0L

            if (eligibleEntities.isNotEmpty()) {
                // The stored mediaKind must be the exact name of a MediaKind constant, because
                // valueOf throws otherwise.
                val refs = eligibleEntities.map { MediaRef(it.mediaVolume, MediaKind.valueOf(it.mediaKind), it.mediaId) }
                // Consultamos o repositório para conferir se os itens ainda existem.
                val snapshot = mediaRepository.snapshot(refs)

                // A candidate survives only if its ref appears in the snapshot with unchanged size
                // and modification time; a missing entry yields null and the candidate is dropped.
                for (entity in eligibleEntities) {
                    val ref = MediaRef(entity.mediaVolume, MediaKind.valueOf(entity.mediaKind), entity.mediaId)
                    val currentSnapshot = snapshot[ref]
                    if (matchesOrigin(entity, currentSnapshot)) {
                        eligibleRefs.add(ref)
                        // The total adds the entity's sizeBytes, not the sourceSizeBytes used in
                        // the match.
                        totalBytes += entity.sizeBytes
                    }
                }
            }

            // eligibleForDeletionRefs is the set that deleteEligibleFiles later starts from, so
            // candidates stay as loaded here until the rechecks there.
            _uiState.value = _uiState.value.copy(
                session = session,
                files = files,
                eligibleForDeletionRefs = eligibleRefs,
                eligibleDeletionBytes = totalBytes,
                verifiedImportedCount = imported,
                verifiedDuplicatesCount = alreadyPresent,
                failedCount = failed,
                pendingCount = inProgress
            )
        }
    }

    /**
     * onDone receives the cumulative set of refs deleted so far, not only this call's refs, and it
     * is called only on a Deleted outcome.
     */
    fun deleteEligibleFiles(onDone: (Set<MediaRef>) -> Unit) {
        // A second request while a deletion runs is ignored; the flag is set before the coroutine
        // launches.
        if (_uiState.value.isDeleting) return
        _uiState.value = _uiState.value.copy(isDeleting = true, deleteErrorMessage = null)

        viewModelScope.launch {
            try {
                // Confirma mais uma vez antes de apagar qualquer mídia detectada.
                val refreshedResults = desktopResultsRefresher(sessionId)
                // Unlike loadResults, a failed refresh aborts the deletion, and the finally block
                // clears isDeleting.
                if (refreshedResults.isFailure) {
                    _uiState.value = _uiState.value.copy(
                        deleteErrorMessage = "Não foi possível confirmar os resultados mais recentes com o computador. Nada foi excluído."
                    )
                    return@launch
                }
                val refreshedItems = refreshedResults.getOrThrow()
                refreshedItems.forEach { dto ->
                    connectDao.updateFileResult(
                        sessionId = sessionId,
                        fileId = dto.fileId,
                        transferState = dto.transferState,
                        importState = dto.importState,
                        verifiedSha256 = dto.verifiedSha256,
                        destinationRef = dto.destinationRef,
                        deletionEligible = dto.deletionEligible,
                        failureReason = dto.failureReason,
                        updatedAtUtcMs = System.currentTimeMillis()
                    )
                }
                // Items for other sessions are dropped so they cannot confirm a local file; if a
                // fileId repeats, associateBy keeps the last item.
                val freshResultsByFileId = refreshedItems
                    .filter { it.sessionId == sessionId }
                    .associateBy { it.fileId }

                // The candidate set comes from the last loadResults, not from the rows just
                // updated.
                val eligibleRefs = _uiState.value.eligibleForDeletionRefs
                if (eligibleRefs.isEmpty()) {
                    _uiState.value = _uiState.value.copy(isDeleting = false)
                    return@launch
                }

                // Indexa as entidades confirmadas pelo desktop por sua referência de mídia.
                val sessionFiles = connectDao.getFilesForSessionList(sessionId)
                // Each candidate must pass the local checks on the updated row and the same checks
                // against the fresh desktop item, with the client hash compared to the desktop's
                // verifiedSha256.
                val confirmedEligibleEntities = sessionFiles.filter { entity ->
                    isEligibleCandidate(entity) && isConfirmedByDesktop(entity, freshResultsByFileId[entity.fileId])
                }
                val entitiesByRef = confirmedEligibleEntities.associateBy { 
                    MediaRef(it.mediaVolume, MediaKind.valueOf(it.mediaKind), it.mediaId)
                }

                // A second snapshot catches media edited or removed since the screen loaded.
                val currentSnapshot = mediaRepository.snapshot(eligibleRefs)
                val finalRefs = mutableListOf<MediaRef>()
                val blockedRefs = mutableListOf<MediaRef>()
                // Example: candidates {A, B}; A is confirmed and its snapshot matches, but B was
                // edited so its size changed, giving finalRefs [A] and blockedRefs [B].
                for (ref in eligibleRefs) {
                    val entity = entitiesByRef[ref]
                    val snapshot = currentSnapshot[ref]
                    if (entity != null && matchesOrigin(entity, snapshot)) {
                        finalRefs.add(ref)
                    } else {
                        blockedRefs.add(ref)
                    }
                }

                // When nothing survives, the candidate set and byte total are cleared so the
                // screen stops offering deletion.
                if (finalRefs.isEmpty()) {
                    _uiState.value = _uiState.value.copy(
                        eligibleForDeletionRefs = emptySet(),
                        eligibleDeletionBytes = 0L,
                        isDeleting = false,
                        deleteErrorMessage = "Os arquivos não passaram na reconferência (aparelho ou computador) e foram retirados do pedido de exclusão."
                    )
                    return@launch
                }

                // Only refs that passed every recheck reach the deleter; blocked refs are never
                // passed to it.
                val outcome = deleter.delete(finalRefs)

                // Atualização final do estado visual.
                _uiState.value = _uiState.value.copy(isDeleting = false)

                when (outcome) {
                    is DeleteOutcome.Denied -> {
                        // Denied leaves the candidate set and bytes unchanged and sets no message,
                        // so the user can try again.
                        return@launch
                    }
                    is DeleteOutcome.Deleted -> {
                        // Blocked refs are reported only as a count next to a successful deletion.
                        val message = if (blockedRefs.isNotEmpty()) {
                            "${blockedRefs.size} arquivo(s) foram ignorados na reconferência."
                        } else {
                            null
                        }
                        // deletedRefs accumulates across calls, and the candidate set is cleared
                        // even when some of its refs were blocked.
                        _uiState.value = _uiState.value.copy(
                            deleteSuccessCount = outcome.refs.size,
                            eligibleForDeletionRefs = emptySet(),
                            eligibleDeletionBytes = 0L,
                            deleteErrorMessage = message,
                            deletedRefs = _uiState.value.deletedRefs + outcome.refs
                        )
                        // Atualiza a lista para refletir o sucesso.
                        onDone(_uiState.value.deletedRefs)
                    }
                    is DeleteOutcome.Failed -> {
                        // Example: eligible {A, B, C} and the deleter reports {A} as deleted, so
                        // {B, C} stay eligible. Bytes are summed only over refs present in
                        // entitiesByRef, so a blocked ref left in the set adds 0.
                        val remainingRefs = _uiState.value.eligibleForDeletionRefs - outcome.deleted
                        val remainingBytes = entitiesByRef.filterKeys { it in remainingRefs }.values.sumOf { it.sizeBytes }

                        _uiState.value = _uiState.value.copy(
                            eligibleForDeletionRefs = remainingRefs,
                            eligibleDeletionBytes = remainingBytes,
                            deleteErrorMessage = outcome.message,
                            deletedRefs = _uiState.value.deletedRefs + outcome.deleted
                        )
                    }
                }
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown so the coroutine ends cooperatively, and finally still
                // resets isDeleting.
                throw cancellation
            } catch (exception: Exception) {
                // Any other exception, from the DAO, the snapshot, valueOf or the deleter, becomes
                // an error message, and the candidate set is left as it was.
                _uiState.value = _uiState.value.copy(
                    deleteErrorMessage = "Falha ao excluir: ${exception.message ?: "erro inesperado"}. Confira a galeria."
                )
            } finally {
                // Runs on every exit path, including the early returns and the rethrown
                // cancellation, so isDeleting is always reset.
                _uiState.value = _uiState.value.copy(isDeleting = false)
            }
        }
    }

    /**
     * The media must still exist with the size and modification time recorded for the source; for
     * example, a file whose size still matches at 2048 bytes fails once its dateModifiedMs
     * differs.
     */
    private fun matchesOrigin(entity: ConnectFileEntity, snapshot: MediaItem?): Boolean {
        return snapshot != null &&
            snapshot.sizeBytes == entity.sourceSizeBytes &&
            snapshot.dateModifiedMs == entity.sourceDateModifiedMs
    }

    /**
     * A local candidate needs the deletion flag set, transfer state ImportedVerified, an import
     * state accepted by isEligibleForDeletion, and a client hash equal to the verified hash.
     */
    private fun isEligibleCandidate(entity: ConnectFileEntity): Boolean {
        if (!entity.deletionEligible) return false
        val transferState = ConnectTransferState.fromWire(entity.transferState)
        val importState = ConnectImportState.fromWire(entity.importState)
        return transferState == ConnectTransferState.ImportedVerified &&
            importState.isEligibleForDeletion() &&
            hashesMatch(entity.clientSha256, entity.verifiedSha256)
    }

    /**
     * A null or blank client hash never matches, so two missing hashes cannot pass; the comparison
     * ignores case, so the same hex in upper or lower case is equal.
     */
    private fun hashesMatch(clientSha256: String?, verifiedSha256: String?): Boolean {
        return clientSha256.isNullOrBlank().not() &&
            clientSha256.equals(verifiedSha256, ignoreCase = true)
    }

    /**
     * Applies the same rules as isEligibleCandidate, but the flag, states and verified hash come
     * from the fresh desktop item and only the client hash comes from the local row; a null item,
     * when the desktop returned no result for this fileId, fails.
     */
    private fun isConfirmedByDesktop(
        entity: ConnectFileEntity,
        result: FileResultItemDto?
    ): Boolean {
        return result != null &&
            result.deletionEligible &&
            ConnectTransferState.fromWire(result.transferState) == ConnectTransferState.ImportedVerified &&
            ConnectImportState.fromWire(result.importState).isEligibleForDeletion() &&
            hashesMatch(entity.clientSha256, result.verifiedSha256)
    }
}
