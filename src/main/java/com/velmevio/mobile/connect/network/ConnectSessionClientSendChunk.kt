package com.velmevio.mobile.connect.network

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Envia um bloco de bytes de um arquivo para o desktop.
 *
 * O corpo da requisição é composto somente por bytes.
 *
 * Esse endereço é usado para envio dos chunks:
 * `PUT $scheme://$endpoint/v1/sessions/$sessionId/files/$fileId/chunks`
 *
 * @param scheme Esquema da URL do desktop.
 * @param endpoint Endereço do desktop.
 * @param sessionId Id da sessão.
 * @param fileId Id do arquivo.
 * @param token Token de acesso do dispositivo.
 * @param offset O offset do chunk.
 * @param chunkBytes Dados do chunk.
 * @param chunkSha256Hex SHA256 hexadecimal de chunkBytes.
 * @param client A instancia do OkHttpClient para realizar a operação de envio do chunk.
 *
 * @return Result vazio em caso de sucesso.
 * @see ConnectApiException
 * @see OffsetConflictException
 * @see UnauthorizedException
 * @see DeviceRevokedException
 * @see SessionCancelledException
 */
internal suspend fun ConnectSessionClient.sendChunkRequest(
    scheme: String,
    endpoint: String,
    sessionId: String,
    fileId: String,
    token: String,
    offset: Long,
    chunkBytes: ByteArray,
    chunkSha256Hex: String,
    client: OkHttpClient,
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        val url =
            "$scheme://$endpoint/v1/sessions/$sessionId/files/$fileId/chunks"
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .header("X-Offset", offset.toString())
            .header("Content-Length", chunkBytes.size.toString())
            .header("X-Chunk-Sha256", chunkSha256Hex)
            .put(chunkBytes.toRequestBody(octetStreamMediaType))
            .build()
        val call = client.newCall(request)
        // `use` closes the response on every path, including when reading the error body throws.
        call.executeWithCancellation().use { response ->
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                // A missing body is parsed as an empty string. The detail falls back from detail
                // to title to a generic text, e.g. "Erro 500 no envio do bloco.".
                val body = response.body?.string()
                val problem = tryParseProblem(body ?: "")
                val detail = problem?.detail
                    ?: problem?.title
                    ?: "Erro ${response.code} no envio do bloco."
                // Branch order decides overlaps. A 401 is always Unauthorized, even if its problem
                // code is "device_revoked". A 403 is revoked whatever its code.
                // "session_cancelled" wins over a 409.
                val error: Exception = when {
                    response.code == 401 -> UnauthorizedException(detail)
                    response.code == 403 || problem?.code == "device_revoked" ->
                        DeviceRevokedException(detail)

                    problem?.code == "session_cancelled" ->
                        SessionCancelledException(detail)

                    // expectedOffset is null when no problem body was parsed or it carried none.
                    response.code == 409 || problem?.code == "offset_mismatch" ->
                        OffsetConflictException(problem?.expectedOffset, detail)

                    else -> IllegalStateException(
                        "Erro ${response.code} no envio do bloco: $detail",
                    )
                }
                Result.failure(error)
            }
        }
    } catch (e: Exception) {
        // O cancelamento da corrotina deve se propagar em vez de virar falha.
        if (e is CancellationException) throw e
        // Network and I/O errors become a failed Result instead of being thrown.
        Result.failure(e)
    }
}
