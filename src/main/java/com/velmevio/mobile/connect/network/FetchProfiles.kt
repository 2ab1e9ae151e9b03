/*
 * Loads the profile summaries with a bearer-authenticated GET and returns them as a Result. The
 * JSON array body is decoded with a list serializer. A non-success response becomes a failure
 * carrying the server's problem detail when one is parsed, otherwise a message with the status
 * code.
 */
package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.ProfileSummaryDto
import java.util.concurrent.CancellationException
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun getProfilesRequest(
    scheme: String,
    endpoint: String,
    token: String,
    httpClient: OkHttpClient,
    sessionClient: ConnectSessionClient
): Result<List<ProfileSummaryDto>> {
    val url = "$scheme://$endpoint/v1/profiles"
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
                val list: List<ProfileSummaryDto> = sessionClient.json.decodeFromString(
                    ListSerializer(ProfileSummaryDto.serializer()),
                    body
                )
                Result.success(list)
            } else {
                val problem = sessionClient.tryParseProblem(body)
                Result.failure(IllegalStateException(problem?.detail ?: "Erro ${response.code} ao obter perfis."))
            }
        }
    } catch (error: Exception) {
        // Coroutines signal cancellation with this exception type, so it is rethrown to let
        // cancellation reach the caller instead of being reported as an ordinary failure.
        if (error is CancellationException) throw error
        Result.failure(error)
    }
}
