/*
 * Creates a session by posting the serialized request DTO and decoding the SessionResponseDto that
 * comes back. An optional idempotency key is attached as a header before the request is built.
 * Errors follow the same path as the other session calls: problem detail first, then a message
 * with the status code.
 */
package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.CreateSessionRequestDto
import com.velmevio.mobile.connect.network.dtos.SessionResponseDto

import java.util.concurrent.CancellationException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** POST /v1/sessions. Aceita header Idempotency-Key opcional. */
internal suspend fun createSessionRequest(
    scheme: String,
    endpoint: String,
    client: ConnectSessionClient,
    req: CreateSessionRequestDto,
    token: String,
    idempotencyKey: String?,
    httpClient: OkHttpClient,
): Result<SessionResponseDto> {
    val url = "$scheme://$endpoint/v1/sessions"
    val bodyJson =
        client.json.encodeToString(
            CreateSessionRequestDto.serializer(),
            req,
        )
    val builder =
        Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .post(bodyJson.toRequestBody(client.jsonMediaType))
    // Null, empty or whitespace-only keys leave the header off entirely rather than sending a
    // blank value.
    if (!idempotencyKey.isNullOrBlank()) {
        builder.header("Idempotency-Key", idempotencyKey)
    }
    val request = builder.build()
    val call = httpClient.newCall(request)

    return try {
        call.executeWithCancellation().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful || response.code == 201) {
                Result.success(client.json.decodeFromString<SessionResponseDto>(body))
            } else {
                // For a 409 whose body parses to a problem with a detail, that detail becomes the
                // exception message.
                val problem = client.tryParseProblem(body)
                val msg = problem?.detail ?: "Erro ${response.code} ao criar sessão."
                Result.failure(IllegalStateException(msg))
            }
        }
    } catch (e: Exception) {
        // Cancellation propagates to the caller; anything else, including a malformed success
        // body, is returned as a failure.
        if (e is CancellationException) throw e
        Result.failure(e)
    }
}
