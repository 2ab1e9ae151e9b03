package com.velmevio.mobile.data.organize

import com.velmevio.mobile.data.media.MediaUnavailableException
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.FailureReason
import com.velmevio.mobile.domain.organize.FileMover
import com.velmevio.mobile.domain.organize.MoveOutcome
import com.velmevio.mobile.domain.organize.MoveOutcome.Failed
import com.velmevio.mobile.domain.organize.MoveOutcome.Verified

import java.util.concurrent.CancellationException

/**
 * Executes one planned move and reports every outcome, good or bad, as a
 * [MoveOutcome]; only a re-read that confirms the destination yields
 * [MoveOutcome.Verified].
 *
 * 1. **The source is read again.** If the item is not there anymore:
 *    `Failed(SOURCE_MISSING)`. If folder/name/size/modification date are no
 *    longer as in the snapshot, the origin changed after the preview: nothing
 *    is written, `Failed(REJECTED)`.
 * 2. **Collision** on `<target>/<target_name>`: first in the MediaStore, then,
 *    only when the folder or the name actually changes, on the physical path.
 *    A physical answer of `UNKNOWN` is treated as a collision (fail closed).
 * 3. **The write** only updates the location and, if the name changes, the
 *    display name. Never copy/delete.
 * 4. **Verification** decides between [MoveOutcome.Verified] and
 *    `Failed(NOT_VERIFIED)`. A row that partially moved is not counted
 *    as success. The row is read by `_ID` first; a candidate search by name is
 *    only used when the `_ID` no longer resolves, and only accepted when
 *    exactly one candidate matches.
 */
class MediaStoreFileMover(
    private val gateway: MediaStoreGateway,
    private val physical: PhysicalNameProbe = FilePhysicalNameProbe(),
) : FileMover {

    override suspend fun move(snapshot: MediaItem, target: Destination, targetName: String): MoveOutcome =
        try {
            moveAndVerify(snapshot, target, targetName)
        } catch (cancellation: CancellationException) {
            // Coroutine cancellation must propagate, so it is rethrown instead of becoming a
            // Failed outcome.
            throw cancellation
        } catch (permission: SecurityException) {
            // Exceptions that reach these handlers come only from the steps before the write: the
            // update's own exception is captured below, and verify handles its own failures. That
            // is why the handlers below can say nothing was changed.
            Failed(
                FailureReason.PERMISSION_LOST,
                "permissão de escrita perdida durante a movimentação",
            )
        } catch (unreadable: MediaUnavailableException) {
            // Volume unreadable before the write: nothing was changed.
            Failed(
                FailureReason.UNEXPECTED,
                "não foi possível consultar o MediaStore (${unreadable.issue.reason})",
            )
        } catch (query: MediaStoreQueryException) {
            // Query failure before the write: nothing was changed.
            Failed(
                FailureReason.UNEXPECTED,
                "consulta ao MediaStore falhou: ${query.message}",
            )
        } catch (other: Exception) {
            // Any other failure leaves the state of the item unconfirmed.
            Failed(
                FailureReason.UNEXPECTED,
                "erro inesperado (${other.javaClass.simpleName}); estado do item não verificado",
            )
        }

    private suspend fun moveAndVerify(
        snapshot: MediaItem,
        target: Destination,
        targetName: String,
    ): MoveOutcome {
        val ref = snapshot.ref
        val relativePath = target.relativePath

        // (1) The source: gone, or changed since the preview -> do not touch.
        val origin = gateway.findItem(ref)
            ?: return Failed(FailureReason.SOURCE_MISSING, "arquivo não existe mais no MediaStore")
        // Any difference from the snapshot, including only the modification date, rejects the move
        // before anything is written.
        if (
            origin.folder != snapshot.folder ||
            origin.displayName != snapshot.displayName ||
            origin.sizeBytes != snapshot.sizeBytes ||
            origin.dateModifiedMs != snapshot.dateModifiedMs
        ) {
            return Failed(
                FailureReason.REJECTED,
                "origem alterada desde a prévia (SOURCE_CHANGED); nada foi alterado",
            )
        }

        // (2-a) MediaStore collision: any entry with the target name other than the source itself.
        val collisions = entriesNamed(target.volume, relativePath, targetName).filter {
            // An entry counts as the source itself only when both kind and id match. The same id
            // under a different kind is a different row and therefore a collision.
            it.kind != ref.kind || it.id != ref.id
        }
        if (collisions.isNotEmpty()) {
            return Failed(
                FailureReason.TARGET_EXISTS,
                "já existe \"$targetName\" em $relativePath (MediaStore); nada foi escrito",
            )
        }

        // (2-b) Physical collision, only when the folder or the name actually
        // changes; otherwise the target path is the source itself. When the
        // probe cannot tell (UNKNOWN), it is treated as a collision (fail closed).
        if (!isSameFolder(origin.folder.relativePath, relativePath) || !isSameName(origin.displayName, targetName)) {
            // When neither folder nor name changes, the target path is the source's own file, so
            // probing it would always report a collision.
            when (physical.probe(target.volume, relativePath, targetName)) {
                PhysicalAnswer.PRESENT ->
                    return Failed(
                        FailureReason.TARGET_EXISTS,
                        "já existe \"$targetName\" em $relativePath (caminho físico); nada foi escrito",
                    )
                PhysicalAnswer.UNKNOWN ->
                    return Failed(
                        FailureReason.TARGET_EXISTS,
                        "não foi possível confirmar que \"$targetName\" não existe em " +
                            "$relativePath; tratado como colisão; nada foi escrito",
                    )
                // Only these two answers let the write go ahead.
                PhysicalAnswer.NOT_SEEN, PhysicalAnswer.NOT_APPLICABLE -> Unit
            }
        }

        // (3) The write: displayName only if the name will change.
        val renameTo = targetName.takeIf { it != origin.displayName }
        // A thrown update is kept rather than returned as a failure, because it does not prove the
        // row is untouched. Verification decides the outcome.
        val update: Exception? = try {
            val updatedRows = gateway.updateLocation(ref, relativePath, renameTo)
            // Zero updated rows is taken as "nothing changed" and returns before any verification.
            if (updatedRows == 0) {
                return Failed(FailureReason.REJECTED, "MediaStore não atualizou nenhuma linha; nada foi alterado")
            }
            null
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (failure: Exception) {
            // A failed update gives no guarantee that the change was not applied
            // in whole or in part; re-read by _ID below to decide.
            failure
        }
        // Verification runs both after a clean update and after a thrown one.
        return verify(origin, target, targetName, update)
    }

    private suspend fun entriesNamed(
        volume: String,
        folder: String,
        name: String,
    ): List<FolderEntry> =
        entriesIn(gateway.namedEntries(volume, folder, setOf(name)), folder)
            // The query result is filtered again by name.
            .filter { isSameName(it.displayName, name) }

    private suspend fun verify(
        origin: MediaItem,
        target: Destination,
        targetName: String,
        cause: Exception?,
    ): MoveOutcome =
        try {
            val after = gateway.findItem(origin.ref)
            // The size is compared against the origin's size, because a move must not change the
            // file's content length.
            if (after != null && matchesTarget(after, target, targetName, origin.sizeBytes)) {
                // The ref comes from the re-read, so callers get the row as it is now.
                Verified(after.ref)
            } else if (cause != null && after != null && isUnchanged(after, origin)) {
                // The update raised and the re-read shows the origin intact:
                // classify the failure by its cause.
                outcomeOfUnchangedAfter(cause, target.relativePath)
            } else if (after != null) {
                // Line found by _ID, but not reflecting the target (update without
                // effect, or partial state): no search by name.
                notVerified(
                    "após a atualização a linha não confere " +
                        "(pasta=${after.folder.relativePath}, nome=${after.displayName}, " +
                        "tamanho=${after.sizeBytes})",
                )
            } else {
                // The ref no longer resolves. Only here is a name search
                // valid: a single item with the proposed name in the destination.
                val candidates = entriesNamed(target.volume, target.relativePath, targetName)
                    .mapNotNull { entry ->
                        val kind = entry.kind ?: return@mapNotNull null
                        // Candidates are rebuilt on the target volume. Entries without a kind
                        // cannot form a MediaRef and are skipped.
                        gateway.findItem(MediaRef(target.volume, kind, entry.id))
                    }
                    .filter { matchesTarget(it, target, targetName, origin.sizeBytes) }
                // Only exactly one full match is accepted. Several matches cannot be attributed to
                // this move.
                when (candidates.size) {
                    // This ref may differ from the source's original ref.
                    1 -> Verified(candidates.single().ref)
                    0 -> notVerified(
                        "linha não encontrada pelo _ID e sem candidato no destino; não há reversão automática",
                    )
                    else -> notVerified("${candidates.size} candidatos no destino; ambiguidade, conferir manualmente")
                }
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (permission: SecurityException) {
            // Re-reading was denied: we cannot confirm or deny the move.
            Failed(FailureReason.PERMISSION_LOST, "permissão perdida durante a verificação")
        } catch (failure: Exception) {
            // The update may already have applied, so a failed re-read is reported as NOT_VERIFIED
            // rather than as an unexpected error.
            notVerified("reconsulta falhou após a atualização (${failure.javaClass.simpleName})")
        }

    /** True when [candidate] still is exactly the [origin]: nothing of the intent has taken effect. */
    private fun isUnchanged(candidate: MediaItem, origin: MediaItem): Boolean =
        candidate.folder == origin.folder &&
            candidate.displayName == origin.displayName &&
            candidate.sizeBytes == origin.sizeBytes

    /**
     * Classifies the failure when the update raised and the re-read shows the origin
     * intact.
     */
    private fun outcomeOfUnchangedAfter(cause: Exception, folder: String): Failed =
        when (cause) {
            // Folder rejected by the MediaStore for this kind of media.
            is IllegalArgumentException -> Failed(
                FailureReason.REJECTED,
                "MediaStore recusou o diretório $folder para este tipo de mídia; " +
                    "origem confirmada inalterada na reconsulta",
            )
            // No write permission.
            is SecurityException -> Failed(
                FailureReason.PERMISSION_LOST,
                "permissão de escrita negada na atualização; origem confirmada inalterada na reconsulta",
            )
            else -> Failed(
                FailureReason.UNEXPECTED,
                "falha na atualização (${cause.javaClass.simpleName}); origem confirmada " +
                    "inalterada na reconsulta; nada foi alterado",
            )
        }

    /**
     * The folder must equal the destination's folder ref, and the name must equal the exact target
     * name. For example, a 1048576-byte origin only verifies if the row still reports 1048576
     * bytes.
     */
    private fun matchesTarget(
        item: MediaItem,
        target: Destination,
        name: String,
        size: Long,
    ): Boolean =
        item.folder == target.toFolderRef() &&
            item.displayName == name &&
            item.sizeBytes == size

    /**
     * A NOT_VERIFIED outcome never triggers a rollback. The message warns that the file may
     * already have moved.
     */
    private fun notVerified(detail: String): Failed =
        Failed(
            FailureReason.NOT_VERIFIED,
            "destino não verificado: $detail. O arquivo pode ter sido movido; não foi revertido automaticamente",
        )
}
