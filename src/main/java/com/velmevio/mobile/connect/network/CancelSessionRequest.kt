/*
 * Asks the server to cancel one session with a bearer-token POST whose body is an empty JSON
 * object, and reports the outcome as a Result instead of throwing.
 */
package com.velmevio.mobile.connect.network

import java.util.concurrent.CancellationException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** POST /v1/sessions/{id}/cancel. Retorna Unit ou falha. */
internal suspend fun cancelSessionRequest(
    scheme: String,
    endpoint: String,
    sessionId: String,
    token: String,
    client: ConnectSessionClient,
    httpClient: OkHttpClient,
): Result<Unit> {
    val url = "$scheme://$endpoint/v1/sessions/$sessionId/cancel"
    val request =
        Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .post("{}".toRequestBody(client.jsonMediaType))
            .build()
    val call = httpClient.newCall(request)

    return try {
        // The body is never read, so a session id of abc is judged only by the status from
        // /v1/sessions/abc/cancel, and use closes the response on both branches.
        call.executeWithCancellation().use { response ->
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(IllegalStateException("Erro ${response.code} ao cancelar sessão."))
            }
        }
    } catch (e: Exception) {
        // Coroutine cancellation is rethrown so the caller's coroutine still stops; any other
        // exception is returned as a failure.
        if (e is CancellationException) throw e
        Result.failure(e)
    }
}
