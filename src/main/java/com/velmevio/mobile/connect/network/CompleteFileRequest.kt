/*
 * Marks an uploaded file as finished by posting its size and SHA-256 hex digest to the file's
 * complete endpoint, then decodes the server's reply. Both success and server errors come back as
 * a Result built with the client's shared Json and media type. Only coroutine cancellation escapes
 * as an exception.
 */
package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.FileCompleteRequestDto
import com.velmevio.mobile.connect.network.dtos.FileCompleteResponseDto

import java.util.concurrent.CancellationException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /v1/sessions/{id}/files/{fileId}/complete.
 *
 * Se o servidor retornar erro, o body é parseado via [ConnectSessionClient.tryParseProblem]
 * e o `detail` é colocado na exceção.
 */
internal suspend fun completeFileRequest(
    scheme: String,
    endpoint: String,
    sessionId: String,
    fileId: String,
    sizeBytes: Long,
    sha256Hex: String,
    client: ConnectSessionClient,
    token: String,
    httpClient: OkHttpClient,
): Result<FileCompleteResponseDto> {
    val url = "$scheme://$endpoint/v1/sessions/$sessionId/files/$fileId/complete"
    val bodyJson =
        client.json.encodeToString(
            FileCompleteRequestDto.serializer(),
            FileCompleteRequestDto(sizeBytes = sizeBytes, sha256 = sha256Hex),
        )
    val request =
        Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .post(bodyJson.toRequestBody(client.jsonMediaType))
            .build()
    val call = httpClient.newCall(request)

    return try {
        call.executeWithCancellation().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                Result.success(client.json.decodeFromString<FileCompleteResponseDto>(body))
            } else {
                val problem = client.tryParseProblem(body)
                // The server's detail text is used when tryParseProblem yields a problem with a
                // detail; otherwise a 500 gives a message that names 500.
                val msg = problem?.detail ?: "Erro ${response.code} ao finalizar arquivo."
                Result.failure(IllegalStateException(msg))
            }
        }
    } catch (e: Exception) {
        // Rethrowing cancellation keeps structured concurrency intact, while network errors and
        // decode errors alike become failures.
        if (e is CancellationException) throw e
        Result.failure(e)
    }
}
