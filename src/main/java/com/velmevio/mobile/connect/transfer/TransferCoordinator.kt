/*
 * Runs a transfer to a paired desktop from start to finish. It picks the first endpoint that
 * answers, snapshots the selected media, opens a session and hashes each file through the
 * ContentResolver. It then sends a manifest, uploads the pending files through ConnectUploader and
 * polls the desktop until its files settle. Each stage writes its outcome to the Room session and
 * file rows through ConnectDao, and to a progress StateFlow that observers read. A transfer can be
 * staged first and run later, and requestCancel sets a volatile flag that the transfer checks
 * between stages.
 */
package com.velmevio.mobile.connect.transfer

import android.content.ContentResolver
import android.net.Uri
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.network.ConnectHttpClientFactory
import com.velmevio.mobile.connect.network.ConnectSessionClient
import com.velmevio.mobile.connect.network.DeviceRevokedException
import com.velmevio.mobile.connect.network.SessionCancelledException
import com.velmevio.mobile.connect.network.dtos.CreateSessionRequestDto
import com.velmevio.mobile.connect.network.dtos.FileResultItemDto
import com.velmevio.mobile.connect.network.dtos.ManifestItemDto
import com.velmevio.mobile.connect.network.dtos.ProfileSummaryDto
import com.velmevio.mobile.connect.security.ConnectCredentialStore
import com.velmevio.mobile.data.db.ConnectDao
import com.velmevio.mobile.data.db.ConnectFileEntity
import com.velmevio.mobile.data.db.ConnectSessionEntity
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.media.DateSource
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import java.io.IOException
import java.security.MessageDigest
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * clientFactory receives the desktop's base64 SPKI SHA-256 pin and its endpoint set and returns
 * the client used for every call to that desktop. uriResolver turns a MediaRef into the content
 * Uri that is both hashed and stored on each file row, so the upload later reads the same Uri the
 * hash came from.
 */
class TransferCoordinator(
    private val contentResolver: ContentResolver,
    private val mediaRepository: MediaRepository,
    private val sessionClient: ConnectSessionClient,
    internal val connectDao: ConnectDao,
    private val credentialStore: ConnectCredentialStore,
    private val clientFactory: (String, Set<String>) -> OkHttpClient = { pin, endpoints -> ConnectHttpClientFactory.createClient(pin, endpoints) },
    private val uriResolver: (MediaRef) -> Uri = { mediaRef -> mediaItemUri(mediaRef) },
) {
    // A single uploader is created with the same ContentResolver and session client, and is reused
    // for every file of every transfer this coordinator runs.
    private val uploader = ConnectUploader(contentResolver, sessionClient)
    
    // Written by requestCancel from any thread and read by startTransfer on Dispatchers.IO, hence
    // the volatile. startTransfer resets it to false on entry, so a cancel requested before a
    // transfer begins is cleared.
    @Volatile
    private var cancelRequested = false

    // startTransfer replaces the whole state at the start of each run; every later change is a
    // copy of the current value, so fields not named in an update keep their last value.
    internal val _progressState = MutableStateFlow(TransferProgressState())
    val progressState: StateFlow<TransferProgressState> = _progressState.asStateFlow()

    // Set only through stageTransfer and not cleared after a run, so executeStagedTransfer can run
    // the same selection again.
    @Volatile
    var stagedTransfer: StagedTransfer? = null
        private set

    // Holds the three arguments startTransfer needs; a staged run never gets a per-file callback.
    data class StagedTransfer(
        val desktop: PairedDesktop,
        val selectedRefs: Set<MediaRef>,
        val profileId: String,
    )

    // Overwrites any earlier staged transfer without running anything or touching the progress
    // state.
    fun stageTransfer(
        desktop: PairedDesktop,
        selectedRefs: Set<MediaRef>,
        profileId: String,
    ) {
        stagedTransfer = StagedTransfer(desktop, selectedRefs, profileId)
    }

    // With nothing staged, this fails at once without touching progressState or the network;
    // otherwise it delegates to startTransfer.
    suspend fun executeStagedTransfer(): Result<String> {
        val staged = stagedTransfer
            ?: return Result.failure(IllegalStateException("Nenhuma transferência preparada."))
        return startTransfer(staged.desktop, staged.selectedRefs, staged.profileId)
    }

    // The client of the running transfer, so that a cancel can interrupt the request in flight.
    @Volatile
    private var activeClient: OkHttpClient? = null

    // Cancellation interrupts the request in flight, and is then seen at the checkpoints: before
    // each file is hashed, before each upload, through isCancelled during an upload, after the
    // last upload, and before each poll.
    fun requestCancel() {
        cancelRequested = true
        // The progress state shows the cancel immediately, before the transfer loop reaches its
        // next checkpoint.
        _progressState.update { it.copy(isCancelled = true) }
        // activeClient is null until the first startTransfer gets past its token check, and then
        // only the flag and the state change.
        activeClient?.dispatcher?.cancelAll()
    }

    // Tries the endpoints in stored order and returns the first successful profiles result. Errors
    // from earlier endpoints are dropped, and an empty endpoint list goes straight to the generic
    // failure. A missing token fails before any request is made.
    suspend fun getAvailableProfiles(desktop: PairedDesktop): Result<List<ProfileSummaryDto>> =
        withContext(Dispatchers.IO) {
            val token = credentialStore.getToken(desktop.desktopId)
                ?: return@withContext Result.failure(IllegalStateException("Token do computador não encontrado no Keystore."))
            
            // This client is not stored in activeClient, so requestCancel does not interrupt a
            // profiles request.
            val httpClient = clientFactory(desktop.spkiSha256Base64, desktop.endpoints.toSet())
            for (endpoint in desktop.endpoints) {
                val profilesResult = sessionClient.getProfiles(endpoint, token, httpClient)
                if (profilesResult.isSuccess) {
                    return@withContext profilesResult
                }
            }
            Result.failure(IllegalStateException("Não foi possível conectar ao computador para obter os perfis."))
        }

    // Same endpoint-by-endpoint pattern as getAvailableProfiles, reading the per-file results of
    // an existing session without changing Room or the progress state.
    suspend fun fetchSessionResults(
        desktop: PairedDesktop,
        sessionId: String,
    ): Result<List<FileResultItemDto>> = withContext(Dispatchers.IO) {
        val token = credentialStore.getToken(desktop.desktopId)
            ?: return@withContext Result.failure(IllegalStateException("Credenciais do computador não encontradas."))
        val httpClient = clientFactory(desktop.spkiSha256Base64, desktop.endpoints.toSet())
        for (endpoint in desktop.endpoints) {
            val resultsResult = sessionClient.getSessionResults(endpoint, token, httpClient, sessionId)
            if (resultsResult.isSuccess) return@withContext resultsResult
        }
        Result.failure(IllegalStateException("Não foi possível consultar os resultados no computador."))
    }

    // Result.success only means the run reached the final summary and carries the session id; a
    // session whose files all failed to import still returns success. The per-file outcome is in
    // Room and progressState. onFileTransferred is called after each upload attempt.
    suspend fun startTransfer(
        desktop: PairedDesktop,
        selectedRefs: Set<MediaRef>,
        profileId: String,
        onFileTransferred: (suspend (Int, Int) -> Unit)? = null,
    ): Result<String> = withContext(Dispatchers.IO) {
        // Both the flag and the state are reset first, so values from an earlier run are gone.
        // totalFiles starts as the selection size and is corrected to the readable item count once
        // the session exists.
        cancelRequested = false
        _progressState.value = TransferProgressState(
            totalFiles = selectedRefs.size,
            isCompleted = false,
            isCancelled = false,
            errorMessage = null
        )

        // A missing token returns failure without setting errorMessage, so the progress state
        // shows no error for this case.
        val token = credentialStore.getToken(desktop.desktopId)
            ?: return@withContext Result.failure(IllegalStateException("Credenciais do computador não encontradas."))
        
        val httpClient = clientFactory(desktop.spkiSha256Base64, desktop.endpoints.toSet())
        // Stored so requestCancel can abort this client's calls; it stays set after the transfer
        // returns.
        activeClient = httpClient

        // 1. Discover valid active endpoint among the desktop's stored endpoints
        var activeEndpoint: String? = null
        for (endpoint in desktop.endpoints) {
            // The first endpoint that answers the profiles request is used for the whole session
            val reachableResult = sessionClient.getProfiles(endpoint, token, httpClient)
            if (reachableResult.isSuccess) {
                activeEndpoint = endpoint
                break
            }
        }
        // No endpoint answered, so no session exists yet and nothing has been written to Room.
        if (activeEndpoint == null) {
            _progressState.update { it.copy(
                errorMessage = "Não foi possível conectar aos endereços do computador."
            ) }
            return@withContext Result.failure(IllegalStateException("Não foi possível conectar aos endereços do computador."))
        }

        // 2. Snapshot MediaItems from MediaRepository
        val snapshot = mediaRepository.snapshot(selectedRefs)
        // The snapshot maps each ref to an item, or to null when the media is gone, and null
        // entries are dropped. For example, 5 selected refs with 2 deleted leave 3 items, and the
        // session expects 3 files.
        val validItems = snapshot.values.filterNotNull()
        if (validItems.isEmpty()) {
            _progressState.update { it.copy(
                errorMessage = "Nenhuma mídia selecionada encontrada no aparelho."
            ) }
            return@withContext Result.failure(IllegalStateException("Nenhuma mídia selecionada encontrada no aparelho."))
        }

        // The sum of the readable items' sizes, sent in the session request and used as the
        // denominator for the remaining-time estimate.
        val totalBytes = validItems.sumOf { it.sizeBytes }

        // 3. Create Session
        val createReq = CreateSessionRequestDto(
            profileId = profileId,
            expectedFilesCount = validItems.size,
            expectedTotalBytes = totalBytes
        )
        // A new random idempotency key is made on every call, so running startTransfer again opens
        // a new session rather than reusing one.
        val sessionResult = sessionClient.createSession(
            endpoint = activeEndpoint,
            token = token,
            client = httpClient,
            req = createReq,
            idempotencyKey = UUID.randomUUID().toString()
        )
        // On failure the exception is returned as is; at this point Room holds nothing for the
        // session.
        val sessionId = sessionResult.getOrElse { e ->
            _progressState.update { it.copy(
                errorMessage = e.message ?: "Falha ao criar sessão no computador."
            ) }
            return@withContext Result.failure(e)
        }.sessionId

        _progressState.update { it.copy(
            sessionId = sessionId,
            desktopName = desktop.name,
            totalFiles = validItems.size,
            totalBytes = totalBytes
        ) }

        // Save session in Room
        val nowMs = System.currentTimeMillis()
        // The session row starts as Preparing. nowMs serves as both of its timestamps and later as
        // the timestamp of every file row built below.
        connectDao.insertSession(
            ConnectSessionEntity(
                sessionId = sessionId,
                desktopId = desktop.desktopId,
                profileId = profileId,
                state = "Preparing",
                totalFiles = validItems.size,
                totalBytes = totalBytes,
                createdAtUtcMs = nowMs,
                updatedAtUtcMs = nowMs
            )
        )

        // 4. Build Manifest and secure hashes from MediaStore
        val manifestItems = mutableListOf<ManifestItemDto>()
        val roomFiles = mutableListOf<ConnectFileEntity>()

        // Hashing pass over the readable items; file rows are only collected here and are written
        // after the loop.
        for ((index, item) in validItems.withIndex()) {
            if (cancelRequested) {
                // Room is marked Cancelled whatever the desktop answers. No file rows have been
                // inserted yet, so the session is left without any.
                sessionClient.cancelSession(activeEndpoint, token, httpClient, sessionId)
                connectDao.updateSessionState(sessionId, "Cancelled", System.currentTimeMillis())
                return@withContext Result.failure(CancellationException("Transferência cancelada antes do envio."))
            }

            // currentFileIndex is 1-based over the readable items during hashing and restarts from
            // 1 over the uploads later.
            _progressState.update { it.copy(
                currentFileIndex = index + 1,
                currentFileName = item.displayName
            ) }

            // Hash the content client-side through the ContentResolver
            val uri = uriResolver(item.ref)
            val fileSha256 = computeMediaSha256(uri)
            // A null hash means the stream could not be opened or read.
            if (fileSha256 == null) {
                // Unreadable files are recorded as failed and left out of the manifest
                roomFiles.add(
                    ConnectFileEntity(
                        sessionId,
                        "vi_${sessionId.take(8)}_${item.ref.id}",
                        item.ref.volume,
                        item.ref.kind.name,
                        item.ref.id,
                        uri.toString(),
                        item.displayName,
                        item.sizeBytes,
                        item.dateModifiedMs,
                        item.sizeBytes,
                        0L,
                        0L,
                        "Failed",
                        null,
                        "",
                        null,
                        "Arquivo inacessível ou removido na origem.",
                        null,
                        false,
                        nowMs
                    )
                )
                continue
            }

            // Same id format as the failed rows: "vi_", the first 8 characters of the session id,
            // "_", then the media id. A session id starting "3f2a9c10" and media id 42 give
            // "vi_3f2a9c10_42".
            val fileId = "vi_${sessionId.take(8)}_${item.ref.id}"
            
            // Format Date
            val dateStr = if (item.effectiveDateMs > 0) {
                // ISO_INSTANT prints UTC with a trailing Z and adds fractional seconds only when
                // they are non-zero, so 1500 ms after the epoch ends in ":01.500Z".
                DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(item.effectiveDateMs))
            } else {
                // A zero or negative effective date falls back to the current time, so every
                // manifest item carries a capture date.
                DateTimeFormatter.ISO_INSTANT.format(Instant.now())
            }

            // ADDED and NONE are both sent as "ADDED". The when is exhaustive over DateSource, so
            // a new constant must be mapped here before the code compiles.
            val dateSourceWire = when (item.dateSource) {
                DateSource.TAKEN -> "TAKEN"
                DateSource.MODIFIED -> "MODIFIED"
                DateSource.ADDED, DateSource.NONE -> "ADDED"
            }

            // The MIME type falls back by media kind when missing; orientation is always sent as 0.
            manifestItems.add(
                ManifestItemDto(
                    fileId = fileId,
                    name = item.displayName,
                    sizeBytes = item.sizeBytes,
                    mime = item.mimeType ?: if (item.ref.kind == MediaKind.VIDEO) "video/mp4" else "image/jpeg",
                    captureDateUtc = dateStr,
                    dateSource = dateSourceWire,
                    orientation = 0,
                    sourceRelativePath = item.folder.relativePath,
                    profileId = profileId,
                    sha256 = fileSha256
                )
            )

            // Readable files start as Pending, with the locally computed hash stored as their
            // expected value and the Uri string that the upload parses back.
            roomFiles.add(
                ConnectFileEntity(
                    sessionId,
                    fileId,
                    item.ref.volume,
                    item.ref.kind.name,
                    item.ref.id,
                    uri.toString(),
                    item.displayName,
                    item.sizeBytes,
                    item.dateModifiedMs,
                    item.sizeBytes,
                    0L,
                    0L,
                    "Pending",
                    null,
                    fileSha256,
                    null,
                    null,
                    null,
                    false,
                    nowMs
                )
            )
        }

        // Failed and Pending rows are inserted together in one call, so a cancel during hashing
        // returns before any file row exists.
        connectDao.insertFiles(roomFiles)

        // 5. Register Manifest on the destination desktop engine
        if (manifestItems.isEmpty()) {
            // Every selected file was unreadable; their Failed rows are already in Room, and the
            // session is closed as Failed without contacting the desktop again.
            connectDao.updateSessionState(sessionId, "Failed", System.currentTimeMillis())
            _progressState.update { it.copy(
                errorMessage = "Nenhum dos arquivos selecionados pôde ser acessado para envio."
            ) }
            return@withContext Result.failure(IllegalStateException("Nenhum arquivo legível para envio."))
        }

        // Only readable files are in the manifest, so the desktop never expects the ones recorded
        // as Failed above.
        val manifestResult = sessionClient.sendManifest(
            endpoint = activeEndpoint,
            token = token,
            client = httpClient,
            sessionId = sessionId,
            items = manifestItems
        )
        // A missing exception is replaced by a generic one, so the returned failure always carries
        // a throwable.
        if (manifestResult.isFailure) {
            val manifestError = manifestResult.exceptionOrNull() ?: IllegalStateException("Erro ao enviar manifesto.")
            connectDao.updateSessionState(sessionId, "Failed", System.currentTimeMillis())
            _progressState.update { it.copy(
                errorMessage = manifestError.message ?: "Falha ao enviar manifesto."
            ) }
            return@withContext Result.failure(manifestError)
        }

        // The session moves to Transferring only after the desktop has accepted the manifest.
        connectDao.updateSessionState(sessionId, "Transferring", System.currentTimeMillis())

        // 6. Iterate executing transfers
        var uploadedSoFarBytes = 0L
        // Start of the average-speed window; it covers all uploads of this run, not each file.
        var transferStartTimeMs = System.currentTimeMillis()
        // Starting at 0 makes the first progress callback always report.
        var lastProgressReportedTimeMs = 0L

        // Only the rows built as Pending are uploaded, in snapshot order.
        val filesToUpload = roomFiles.filter { it.transferState == "Pending" }
        for ((transferIndex, file) in filesToUpload.withIndex()) {
            // Checked before each file; the desktop session is cancelled and Room marked
            // Cancelled, while rows of files already uploaded keep their states.
            if (cancelRequested) {
                sessionClient.cancelSession(activeEndpoint, token, httpClient, sessionId)
                connectDao.updateSessionState(sessionId, "Cancelled", System.currentTimeMillis())
                return@withContext Result.failure(CancellationException("Transferência cancelada."))
            }

            _progressState.update { it.copy(
                currentFileIndex = transferIndex + 1,
                currentFileName = file.name
            ) }

            // Ask the desktop how much of this file it already has, to resume from there
            val status = sessionClient.getFileStatus(activeEndpoint, token, httpClient, sessionId, file.fileId)
            // A failed status call or a missing offset counts as 0, so the file is sent again from
            // its first byte.
            val confirmedOffset = status.getOrNull()?.confirmedOffset ?: 0L

            val uploadRes = uploader.uploadFile(
                endpoint = activeEndpoint,
                token = token,
                client = httpClient,
                sessionId = sessionId,
                fileId = file.fileId,
                mediaUri = Uri.parse(file.uriString),
                totalSizeBytes = file.sizeBytes,
                initialOffset = confirmedOffset,
                onProgress = { currentOffset, _ ->
                    val progressTimeMs = System.currentTimeMillis()
                    if (progressTimeMs - lastProgressReportedTimeMs > 800 || currentOffset == file.sizeBytes) {
                        lastProgressReportedTimeMs = progressTimeMs
                        val totalUploaded = uploadedSoFarBytes + currentOffset
                        val elapsedSec = (progressTimeMs - transferStartTimeMs) / 1000.0
                        // Speed is an average over the whole run. For example, 10 MB already
                        // uploaded plus an offset of 2 MB after 4 s gives 12 MB and 3 MB/s. With
                        // 30 MB in total, the remaining 18 MB gives an estimate of 6 s.
                        val speedBytesPerSec = if (elapsedSec > 0) (totalUploaded / elapsedSec).toLong() else 0L
                        
                        _progressState.update { it.copy(
                            confirmedBytes = totalUploaded,
                            bytesPerSecond = speedBytesPerSec,
                            estimatedTimeRemainingSeconds = if (speedBytesPerSec > 0) (totalBytes - totalUploaded).coerceAtLeast(0L) / speedBytesPerSec else null
                        ) }
                    }
                },
                isCancelled = { cancelRequested }
            )

            if (uploadRes.isSuccess) {
                val verifiedFile = uploadRes.getOrThrow()
                // The full size is added only on success, so bytes of failed files never count
                // toward later progress totals.
                uploadedSoFarBytes += file.sizeBytes
                // Write the new transfer state down to Room immediately
                connectDao.updateFileResult(
                    sessionId = sessionId,
                    fileId = file.fileId,
                    transferState = verifiedFile.transferState,
                    importState = verifiedFile.importState,
                    verifiedSha256 = verifiedFile.verifiedSha256,
                    destinationRef = verifiedFile.destinationRef,
                    deletionEligible = verifiedFile.deletionEligible,
                    failureReason = null,
                    updatedAtUtcMs = System.currentTimeMillis()
                )
            } else {
                // This is the exception from the uploader's Result, which is null only if the
                // uploader produced a failure without one.
                val ex = uploadRes.exceptionOrNull()
                // A revoked device or a session cancelled on the desktop ends the whole transfer
                if (ex is DeviceRevokedException) {
                    // The session is marked Failed and the loop stops; files not yet attempted
                    // keep their Pending rows.
                    connectDao.updateSessionState(sessionId, "Failed", System.currentTimeMillis())
                    _progressState.update { it.copy(
                        errorMessage = "Dispositivo revogado pelo computador. É necessário parear novamente."
                    ) }
                    return@withContext Result.failure(ex)
                }
                if (ex is SessionCancelledException) {
                    // Unlike the local cancel path, no cancelSession request is sent, since the
                    // desktop already ended the session.
                    connectDao.updateSessionState(sessionId, "Cancelled", System.currentTimeMillis())
                    _progressState.update { it.copy(isCancelled = true) }
                    return@withContext Result.failure(CancellationException("Sessão cancelada no computador."))
                }
                
                // I/O errors leave the file awaiting verification; anything else marks it failed
                val isRetryable = (ex is IOException)
                // AwaitingVerification is neither success nor failure in the final summary below,
                // so such a file affects only whether the session counts as Completed.
                val fileFallbackState = if (isRetryable) "AwaitingVerification" else "Failed"
                
                connectDao.updateFileResult(
                    sessionId = sessionId,
                    fileId = file.fileId,
                    transferState = fileFallbackState,
                    importState = null,
                    verifiedSha256 = null,
                    destinationRef = null,
                    deletionEligible = false,
                    failureReason = ex?.message ?: "Falha no envio",
                    updatedAtUtcMs = System.currentTimeMillis()
                )
            }
            
            // completedFiles counts attempted files, whether their upload succeeded or not.
            _progressState.update { it.copy(
                completedFiles = transferIndex + 1
            ) }
            // The second argument is roomFiles.size, which includes files recorded as unreadable
            // during hashing.
            onFileTransferred?.invoke(transferIndex + 1, roomFiles.size)
        }

        // Catches a cancel that arrived during the last upload, after the loop's own checkpoint
        // had passed.
        if (cancelRequested) {
            sessionClient.cancelSession(activeEndpoint, token, httpClient, sessionId)
            connectDao.updateSessionState(sessionId, "Cancelled", System.currentTimeMillis())
            return@withContext Result.failure(CancellationException("Transferência cancelada."))
        }

        // 7. Poll the desktop while any file is still being verified or imported
        var isCompleted = false
        var pollingAttempts = 0
        // At most 30 polls, each one second after the previous, so polling lasts roughly 30 s plus
        // request time.
        val maxPollAttempts = 30

        while (!isCompleted && pollingAttempts < maxPollAttempts) {
            // A cancel here ends polling without calling cancelSession or setting Cancelled; the
            // run still continues to the final summary below.
            if (cancelRequested) break
            
            // The delay comes before each request, so the first poll happens one second after the
            // uploads end.
            pollingAttempts++
            delay(1000)
            
            val pollResult = sessionClient.getSessionResults(activeEndpoint, token, httpClient, sessionId)
            if (pollResult.isSuccess) {
                val freshResults = pollResult.getOrThrow()
                // Refresh states in room and track status
                freshResults.forEach { fresh ->
                    connectDao.updateFileResult(
                        sessionId = sessionId,
                        fileId = fresh.fileId,
                        transferState = fresh.transferState,
                        importState = fresh.importState,
                        verifiedSha256 = fresh.verifiedSha256,
                        destinationRef = fresh.destinationRef,
                        deletionEligible = fresh.deletionEligible,
                        failureReason = fresh.failureReason,
                        updatedAtUtcMs = System.currentTimeMillis()
                    )
                }
                
                // Stop once no file is still in a desktop-side processing state
                val stillProcessing = freshResults.any { 
                    // An empty result list counts as no file processing, so polling stops after
                    // that response.
                    it.transferState == "Verified" || it.transferState == "Importing" || it.transferState == "Verifying" 
                }
                if (!stillProcessing) {
                    isCompleted = true
                }
            } else {
                // A failed poll ends polling; the summary below uses whatever states Room holds at
                // that point.
                break
            }
        }

        // Read final session summary states
        val allSessionFiles = connectDao.getFilesForSessionList(sessionId)
        // Only ImportedVerified counts as success, whatever the transfer state reported at upload
        // time.
        val successFiles = allSessionFiles.filter { it.transferState == "ImportedVerified" }
        // Only Failed and Cancelled rows are counted here; rows in any other state fall in neither
        // list.
        val failedFiles = allSessionFiles.filter { it.transferState == "Failed" || it.transferState == "Cancelled" }
        // Confirmed bytes become the sum of the imported files, replacing the running upload
        // total.
        val completedBytes = successFiles.sumOf { it.sizeBytes }

        // For example, 4 rows with 3 ImportedVerified and 1 Failed give PartiallyFailed and the
        // message "1 de 4 arquivos não foram importados."; 4 of 4 give Completed; 0 give Failed.
        val finalSessionState = when {
            allSessionFiles.isEmpty() -> "Failed"
            successFiles.size == allSessionFiles.size -> "Completed"
            successFiles.isNotEmpty() -> "PartiallyFailed"
            else -> "Failed"
        }

        // The final state always replaces Transferring, whether polling ended by completion,
        // cancel, error or attempt limit.
        connectDao.updateSessionState(sessionId, finalSessionState, System.currentTimeMillis())

        // isCompleted is true for both Completed and PartiallyFailed. Failed leaves it false and
        // sets an error message, while a full success clears errorMessage to null.
        _progressState.update { it.copy(
            confirmedBytes = completedBytes,
            isCompleted = (finalSessionState == "Completed" || finalSessionState == "PartiallyFailed"),
            errorMessage = if (finalSessionState == "PartiallyFailed") "${failedFiles.size} de ${allSessionFiles.size} arquivos não foram importados." else if (finalSessionState == "Failed") "Nenhum arquivo pôde ser importado pelo computador." else null
        ) }

        // Reached whenever the summary is written, including the Failed outcome.
        Result.success(sessionId)
    }

    // The opt-in is for toHexString, which turns the digest into a lowercase hex string.
    @OptIn(ExperimentalStdlibApi::class)
    private fun computeMediaSha256(uri: Uri): String? {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            // If openInputStream returns null, the whole expression and the function return null,
            // which the caller treats as an unreadable file.
            contentResolver.openInputStream(uri)?.use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    // read returns -1 at end of stream, which ends the loop.
                    if (n <= 0) break
                    digest.update(buffer, 0, n)
                }
                digest.digest().toHexString()
            }
        } catch (e: Exception) {
            // Any failure while opening or reading turns into null rather than aborting the
            // transfer.
            null
        }
    }
}
