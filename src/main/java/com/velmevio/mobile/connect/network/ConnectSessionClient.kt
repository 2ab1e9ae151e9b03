/*
 * Wraps the HTTP calls of a file-upload session (listing profiles, creating a session, sending a
 * manifest, uploading chunks, completing files, reading results and cancelling) as suspend
 * functions. Each method moves to Dispatchers.IO and hands its arguments to a top-level request
 * function, so callers can await them from any coroutine. The endpoint, token and OkHttpClient
 * come in with every call, which leaves the instance holding only shared JSON settings, media
 * types and a fallback scheme. Most calls also pass the instance itself, letting the request
 * function reuse its json, media types and tryParseProblem.
 */
package com.velmevio.mobile.connect.network

import com.velmevio.mobile.connect.network.dtos.CreateSessionRequestDto
import com.velmevio.mobile.connect.network.dtos.FileCompleteResponseDto
import com.velmevio.mobile.connect.network.dtos.FileResultItemDto
import com.velmevio.mobile.connect.network.dtos.FileStatusResponseDto
import com.velmevio.mobile.connect.network.dtos.ManifestItemDto
import com.velmevio.mobile.connect.network.dtos.ManifestResponseDto
import com.velmevio.mobile.connect.network.dtos.ProblemDetailsDto
import com.velmevio.mobile.connect.network.dtos.ProfileSummaryDto
import com.velmevio.mobile.connect.network.dtos.SessionResponseDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/**
 * Keeps no per-session state, so one instance can serve any number of endpoints and sessions. The
 * default Json ignores unknown keys, so extra response fields do not fail decoding.
 */
class ConnectSessionClient(
    internal val json: Json = Json { ignoreUnknownKeys = true },
    private val defaultScheme: String = "https",
) {

    // Shared by the request functions that receive this instance, so every JSON body is sent with
    // the same content type and UTF-8 charset.
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    internal val octetStreamMediaType = "application/octet-stream".toMediaType()

    suspend fun getProfiles(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        scheme: String = defaultScheme,
    ): Result<List<ProfileSummaryDto>> = withContext(Dispatchers.IO) {
        // Dispatchers.IO keeps the blocking OkHttp work off the caller's thread, and failures come
        // back inside the Result.
        getProfilesRequest(scheme, endpoint, token, client, this@ConnectSessionClient)
    }

    suspend fun createSession(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        req: CreateSessionRequestDto,
        idempotencyKey: String? = null,
        scheme: String = defaultScheme,
    ): Result<SessionResponseDto> = withContext(Dispatchers.IO) {
        // A null idempotencyKey, the default, is passed through unchanged.
        createSessionRequest(scheme, endpoint, this@ConnectSessionClient, req, token, idempotencyKey, client)
    }

    suspend fun sendManifest(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        sessionId: String,
        items: List<ManifestItemDto>,
        scheme: String = defaultScheme,
    ): Result<ManifestResponseDto> = withContext(Dispatchers.IO) {
        // Unlike most calls, this one does not pass the instance to the request function.
        sendManifestRequest(scheme, endpoint, sessionId, items, token, client)
    }

    suspend fun getFileStatus(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        sessionId: String,
        fileId: String,
        scheme: String = defaultScheme,
    ): Result<FileStatusResponseDto> = withContext(Dispatchers.IO) {
        getFileStatusRequest(scheme, endpoint, sessionId, fileId, token, client, this@ConnectSessionClient)
    }

    suspend fun sendChunk(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        sessionId: String,
        fileId: String,
        offset: Long,
        chunkBytes: ByteArray,
        chunkSha256Hex: String,
        scheme: String = defaultScheme,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The offset, the chunk bytes and their hex SHA-256 travel together in one call.
        sendChunkRequest(scheme, endpoint, sessionId, fileId, token, offset, chunkBytes, chunkSha256Hex, client)
    }

    suspend fun completeFile(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        sessionId: String,
        fileId: String,
        sizeBytes: Long,
        sha256Hex: String,
        scheme: String = defaultScheme,
    ): Result<FileCompleteResponseDto> = withContext(Dispatchers.IO) {
        // Here sizeBytes and sha256Hex describe the whole file rather than a single chunk.
        completeFileRequest(scheme, endpoint, sessionId, fileId, sizeBytes, sha256Hex, this@ConnectSessionClient, token, client)
    }

    suspend fun getSessionResults(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        sessionId: String,
        scheme: String = defaultScheme,
    ): Result<List<FileResultItemDto>> = withContext(Dispatchers.IO) {
        getSessionResultsRequest(scheme, endpoint, sessionId, token, client, this@ConnectSessionClient)
    }

    suspend fun cancelSession(
        endpoint: String,
        token: String,
        client: OkHttpClient,
        sessionId: String,
        scheme: String = defaultScheme,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        cancelSessionRequest(scheme, endpoint, sessionId, token, this@ConnectSessionClient, client)
    }

    // Returns null when the body is not a parsable problem-details document.
    internal fun tryParseProblem(body: String): ProblemDetailsDto? =
        try {
            // Decodes with the instance's json, so unknown keys are tolerated. Any exception, not
            // only a serialization error, is caught.
            json.decodeFromString(ProblemDetailsDto.serializer(), body)
        } catch (e: Exception) {
            null
        }
}
