/*
 * Runs the three HTTP steps of pairing with a server: reading server info, starting a pairing, and
 * polling for its completion. Each method builds a URL from the scheme, the endpoint and a fixed
 * /v1 path. It then runs the call on the IO dispatcher with an OkHttpClient the caller supplies,
 * and reads the whole body as a string before branching on the status. The first two methods wrap
 * their outcome in Result. completePairing instead maps each status to a PairPollResult variant,
 * so a caller can tell whether to keep polling. When a response fails, its body is parsed as
 * problem details where possible to build the message.
 */
package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.PairCompleteRequestDto
import com.velmevio.mobile.connect.network.dtos.PairCompleteResponseDto
import com.velmevio.mobile.connect.network.dtos.PairStartRequestDto
import com.velmevio.mobile.connect.network.dtos.PairStartResponseDto
import com.velmevio.mobile.connect.network.dtos.ProblemDetailsDto
import com.velmevio.mobile.connect.network.dtos.ServerInfoDto
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Keeps no per-call state, so one instance can serve concurrent calls. The caller passes the
 * client, which lets each call use a differently configured OkHttpClient.
 */
class ConnectPairingClient(
    private val json: Json = Json { ignoreUnknownKeys = true },
    private val defaultScheme: String = "https"
) {
    // Shared by both POST bodies, since the server receives JSON in UTF-8.
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun getServerInfo(
        endpoint: String,
        client: OkHttpClient,
        scheme: String = defaultScheme
    ): Result<ServerInfoDto> = withContext(Dispatchers.IO) {
        val url = "$scheme://$endpoint/v1/info"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        val call = client.newCall(request)

        try {
            call.executeWithCancellation().use { response ->
                val bodyString = response.body?.string() ?: ""
                // Only 2xx statuses count as success. If the body does not decode, the exception
                // is thrown here and caught below as a failed Result.
                if (response.isSuccessful) {
                    val info = json.decodeFromString<ServerInfoDto>(bodyString)
                    Result.success(info)
                } else {
                    val problem = tryParseProblem(bodyString)
                    // Only the problem's detail is used here, not its title. For a status of 500
                    // with no usable problem body, the message is "Erro 500 ao consultar
                    // servidor.".
                    val errorMessage = problem?.detail ?: "Erro ${response.code} ao consultar servidor."
                    Result.failure(IllegalStateException(errorMessage))
                }
            }
        } catch (e: Exception) {
            // Rethrowing keeps coroutine cancellation working instead of turning it into a failed
            // Result.
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun startPairing(
        endpoint: String,
        client: OkHttpClient,
        reqDto: PairStartRequestDto,
        scheme: String = defaultScheme
    ): Result<PairStartResponseDto> = withContext(Dispatchers.IO) {
        val url = "$scheme://$endpoint/v1/pair/start"
        val requestJson = json.encodeToString(PairStartRequestDto.serializer(), reqDto)
        val request = Request.Builder()
            .url(url)
            .post(requestJson.toRequestBody(jsonMediaType))
            .build()
        val call = client.newCall(request)

        try {
            call.executeWithCancellation().use { response ->
                val bodyString = response.body?.string() ?: ""
                // Any 2xx status, including 202 Accepted, is decoded as a start response.
                if (response.code == 202 || response.isSuccessful) {
                    val start = json.decodeFromString<PairStartResponseDto>(bodyString)
                    Result.success(start)
                } else {
                    val problem = tryParseProblem(bodyString)
                    // The message prefers detail, then title, then a generic text with the status,
                    // such as "(409)".
                    val errorMessage = problem?.detail ?: problem?.title ?: "Falha ao iniciar pareamento (${response.code})."
                    Result.failure(IllegalStateException(errorMessage))
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun completePairing(
        endpoint: String,
        client: OkHttpClient,
        reqDto: PairCompleteRequestDto,
        scheme: String = defaultScheme
    ): PairPollResult = withContext(Dispatchers.IO) {
        val url = "$scheme://$endpoint/v1/pair/complete"
        val requestJson = json.encodeToString(PairCompleteRequestDto.serializer(), reqDto)
        val request = Request.Builder()
            .url(url)
            .post(requestJson.toRequestBody(jsonMediaType))
            .build()
        val call = client.newCall(request)

        try {
            call.executeWithCancellation().use { response ->
                val bodyString = response.body?.string() ?: ""
                // Each status becomes one poll state, so the caller decides by variant and never
                // by number.
                when (response.code) {
                    200 -> {
                        val dto = json.decodeFromString<PairCompleteResponseDto>(bodyString)
                        // A 200 is still treated as an error if the token or desktopId is null or
                        // blank, so Approved always holds both values.
                        if (dto.bearerToken.isNullOrBlank() || dto.desktopId.isNullOrBlank()) {
                            PairPollResult.Error("Resposta de pareamento aprovada sem token ou desktopId.")
                        } else {
                            PairPollResult.Approved(dto.bearerToken, dto.desktopId)
                        }
                    }
                    202 -> PairPollResult.PendingApproval
                    403 -> PairPollResult.Rejected
                    410 -> PairPollResult.Expired
                    else -> {
                        val problem = tryParseProblem(bodyString)
                        // The problem code is passed along so callers can branch on it, not only
                        // show a message.
                        PairPollResult.Error(
                            problem?.detail ?: problem?.title ?: "Erro ${response.code}",
                            problem?.code
                        )
                    }
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Network failures are reported as transient so polling can continue
            if (e is IOException) {
                PairPollResult.TransientNetworkError(e.message ?: "Falha transitória de rede ao verificar aprovação.")
            } else {
                // Other exceptions land here. One example is a JSON decode failure on a 200 body,
                // which is not an IOException, so it ends polling as an Error.
                PairPollResult.Error(e.message ?: "Falha ao verificar pareamento.")
            }
        }
    }

    // Returns null for any body that is not valid problem JSON, which sends callers to their own
    // fallback messages.
    private fun tryParseProblem(body: String): ProblemDetailsDto? {
        return try {
            json.decodeFromString<ProblemDetailsDto>(body)
        } catch (_: Exception) {
            null
        }
    }
}
