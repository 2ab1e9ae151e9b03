/*
 * Retrieves the per-file results of a session as a list, using the same request, decoding and
 * failure mapping as the other fetch functions here. A success body is decoded as a JSON array.
 * Errors other than cancellation come back as Result.failure.
 */
package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.FileResultItemDto
import java.util.concurrent.CancellationException
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun getSessionResultsRequest(
    scheme: String,
    endpoint: String,
    sessionId: String,
    token: String,
    httpClient: OkHttpClient,
    sessionClient: ConnectSessionClient
): Result<List<FileResultItemDto>> {
    val url = "$scheme://$endpoint/v1/sessions/$sessionId/results"
    val request = Request.Builder()
        .url(url)
        .header("Authorization", "Bearer $token")
        .get()
        .build()
    val call = httpClient.newCall(request)

    return try {
        // use closes the response even when decoding throws, and that exception still reaches the
        // catch block below.
        call.executeWithCancellation().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                val items = sessionClient.json.decodeFromString(
                    ListSerializer(FileResultItemDto.serializer()),
                    body
                )
                Result.success(items)
            } else {
                val problem = sessionClient.tryParseProblem(body)
                Result.failure(IllegalStateException(problem?.detail ?: "Erro ${response.code} ao consultar resultados."))
            }
        }
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        Result.failure(error)
    }
}
