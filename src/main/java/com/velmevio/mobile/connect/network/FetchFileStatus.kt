/*
 * Fetches the status of one file in a session with a bearer-authenticated GET and wraps the
 * outcome in a Result. A success body is decoded into the status DTO. Any other HTTP status, I/O
 * error or decoding error becomes a failure, while cancellation is rethrown.
 */
package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.FileStatusResponseDto
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun getFileStatusRequest(
    scheme: String,
    endpoint: String,
    sessionId: String,
    fileId: String,
    token: String,
    httpClient: OkHttpClient,
    sessionClient: ConnectSessionClient
): Result<FileStatusResponseDto> {
    val url = "$scheme://$endpoint/v1/sessions/$sessionId/files/$fileId"
    val request = Request.Builder()
        .url(url)
        .header("Authorization", "Bearer $token")
        .get()
        .build()
    val call = httpClient.newCall(request)

    return try {
        call.executeWithCancellation().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                val dto = sessionClient.json.decodeFromString(FileStatusResponseDto.serializer(), body)
                Result.success(dto)
            } else {
                val problem = sessionClient.tryParseProblem(body)
                Result.failure(IllegalStateException(problem?.detail ?: "Erro ${response.code} ao obter status do arquivo."))
            }
        }
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        Result.failure(error)
    }
}
