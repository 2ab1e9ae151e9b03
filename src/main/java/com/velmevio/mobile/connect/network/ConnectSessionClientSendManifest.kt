package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.ManifestItemDto
import com.velmevio.mobile.connect.network.dtos.ManifestResponseDto

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Envia todos os metadados dos arquivos para o desktop.
 *
 * O corpo da requisição é composto por todos os ManifestItemDto.
 *
 * Esse endereço é usado para envio dos manifestos:
 * `PUT $scheme://$endpoint/v1/sessions/$sessionId/manifest`
 *
 * @param scheme Esquema da URL do desktop.
 * @param endpoint Endereço do desktop.
 * @param sessionId Id da sessão.
 * @param items Lista de metadados de arquivos importáveis.
 * @param token Token de acesso do dispositivo.
 * @param client A instancia do OkHttpClient para realizar a operação de envio do manifesto.
 *
 * @return Result de ManifestResponseDto retornado pelo desktop.
 * @see ManifestResponseDto
 * @see ManifestItemDto
 */
internal suspend fun ConnectSessionClient.sendManifestRequest(
    scheme: String,
    endpoint: String,
    sessionId: String,
    items: List<ManifestItemDto>,
    token: String,
    client: OkHttpClient,
): Result<ManifestResponseDto> = withContext(Dispatchers.IO) {
    try {
        val url = "$scheme://$endpoint/v1/sessions/$sessionId/manifest"
        val body = json.encodeToString(items)
            .toRequestBody(jsonMediaType)
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .put(body)
            .build()
        val call = client.newCall(request)
        val response = call.executeWithCancellation()
        // `use` closes the response on both branches and when decoding throws.
        response.use { resp ->
            val responseBody = resp.body?.string() ?: ""
            // The body is read before the status check so that both branches can use it. A missing
            // body becomes an empty string.
            if (resp.isSuccessful) {
                // A body that fails to decode throws here, and the catch below turns it into a
                // failure.
                Result.success(json.decodeFromString<ManifestResponseDto>(responseBody))
            } else {
                val problem = tryParseProblem(responseBody)
                // Unlike sendChunk, there is no title fallback and every error status becomes
                // IllegalStateException, e.g. "Erro 401 no manifesto.".
                val detail = problem?.detail ?: "Erro ${resp.code} no manifesto."
                Result.failure(IllegalStateException(detail))
            }
        }
    } catch (e: Exception) {
        // O cancelamento da corrotina deve se propagar em vez de virar falha.
        if (e is CancellationException) throw e
        Result.failure(e)
    }
}
