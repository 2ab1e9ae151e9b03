/*
 * Sends a gallery file to a session in chunks, optionally resuming from an offset, and finishes by
 * reporting the whole file's SHA-256. ConnectUploader opens the Uri through the ContentResolver
 * and feeds any already-sent prefix into a running digest. It then hashes each chunk, sends it
 * with ConnectSessionClient.sendChunk, and adds it to the running digest after the send succeeds.
 * Once the declared size is reached, completeFile receives the size and full hash; failures,
 * cancellation included, come back as Result.failure.
 */
package com.velmevio.mobile.connect.transfer

import android.content.ContentResolver
import android.net.Uri
import com.velmevio.mobile.connect.network.ConnectSessionClient
import com.velmevio.mobile.connect.network.OffsetConflictException
import com.velmevio.mobile.connect.network.dtos.FileCompleteResponseDto
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class ConnectUploader(
    private val contentResolver: ContentResolver,
    private val sessionClient: ConnectSessionClient,
) {
    suspend fun uploadFile(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        sessionId: String,
        fileId: String,
        mediaUri: Uri,
        totalSizeBytes: Long,
        initialOffset: Long = 0L,
        maxChunkBytes: Int = 4 * 1024 * 1024,
        onProgress: (suspend (sentBytes: Long, totalBytes: Long) -> Unit)? = null,
        isCancelled: () -> Boolean = { false },
    ): Result<FileCompleteResponseDto> = withContext(Dispatchers.IO) {
        // Covers the whole file, skipped prefix included, so a resumed upload ends with the same
        // hash as a fresh one.
        val overallDigest = MessageDigest.getInstance("SHA-256")

        val inputStream = (
            try {
                contentResolver.openInputStream(mediaUri)
            } catch (error: Exception) {
                return@withContext Result.failure(error)
            }
            ) ?: return@withContext Result.failure(IllegalStateException("Não foi possível abrir o arquivo na galeria."))

        inputStream.use { stream ->
            var offset = initialOffset
            if (offset > 0L) {
                // The prefix is read rather than skipped so its bytes still reach overallDigest; a
                // stream shorter than the offset just ends this loop early.
                val skipBuffer = ByteArray(64 * 1024)
                var remaining = offset
                while (remaining > 0L) {
                    // Cancellation is checked before each skip read and each chunk; a send in
                    // flight is interrupted by TransferCoordinator.requestCancel.
                    if (isCancelled()) {
                        return@withContext Result.failure(UploadCancelledException("Upload cancelado pelo usuário."))
                    }
                    val read = stream.read(skipBuffer, 0, minOf(remaining, skipBuffer.size.toLong()).toInt())
                    if (read <= 0) break
                    overallDigest.update(skipBuffer, 0, read)
                    remaining -= read.toLong()
                }
            }

            val buffer = ByteArray(maxChunkBytes)
            while (offset < totalSizeBytes) {
                if (isCancelled()) {
                    return@withContext Result.failure(UploadCancelledException("Upload cancelado pelo usuário."))
                }

                // Example: total 10 MiB, offset 8 MiB, maxChunkBytes 4 MiB gives toRead = 2 MiB,
                // the final short chunk.
                val toRead = minOf(totalSizeBytes - offset, maxChunkBytes.toLong()).toInt()
                var filled = 0
                // A single read may return fewer bytes than asked, so reading repeats until the
                // chunk is full or the stream ends; a partly filled chunk is still sent, and only
                // an empty one fails.
                while (filled < toRead) {
                    val read = stream.read(buffer, filled, toRead - filled)
                    if (read <= 0) break
                    filled += read
                }

                if (filled <= 0) {
                    return@withContext Result.failure(
                        IllegalStateException("Fim inesperado do arquivo antes de atingir o tamanho total declarado."),
                    )
                }

                // A full chunk is the shared buffer itself, which the next iteration overwrites; a
                // short one is a copy of exactly filled bytes.
                val chunk = if (filled == buffer.size) buffer else buffer.copyOf(filled)
                val chunkSha256 = MessageDigest.getInstance("SHA-256")
                    .digest(chunk)
                    .toHexString()

                val result = sessionClient.sendChunk(
                    endpoint = endpoint,
                    token = token,
                    client = client,
                    sessionId = sessionId,
                    fileId = fileId,
                    offset = offset,
                    chunkBytes = chunk,
                    chunkSha256Hex = chunkSha256,
                )

                if (result.isFailure) {
                    val error = result.exceptionOrNull()
                    if (error is OffsetConflictException && error.expectedOffset != null) {
                        return@withContext Result.failure(error)
                    }
                    return@withContext Result.failure(error ?: IllegalStateException("Falha no envio do bloco."))
                }

                // Runs only after a successful send, and offset grows by filled, which can be less
                // than toRead.
                overallDigest.update(chunk)
                offset += filled.toLong()

                // Reports the cumulative offset, so a resumed upload starts its progress at
                // initialOffset.
                onProgress?.invoke(offset, totalSizeBytes)
            }

            val sha256 = overallDigest.digest().toHexString()
            // The Result from completeFile is returned as the upload's result.
            sessionClient.completeFile(
                endpoint = endpoint,
                token = token,
                client = client,
                sessionId = sessionId,
                fileId = fileId,
                sizeBytes = totalSizeBytes,
                sha256Hex = sha256,
            )
        }
    }
}
