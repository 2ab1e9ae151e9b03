package com.velmevio.mobile.connect.persistence

import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.security.ConnectCredentialStore
import com.velmevio.mobile.data.db.ConnectDao
import com.velmevio.mobile.data.db.ConnectPairedDeviceEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Juftlangan ish stollarini (desktop) saqlash.
 * Endpointlar JSON ko'rinishida saqlanadi, o'chirishda token [ConnectCredentialStore] dan ham o'chiriladi.
 */
class RoomPairedDesktopRepository(
    private val connectDao: ConnectDao,
    private val credentialStore: ConnectCredentialStore,
    private val json: Json = Json { ignoreUnknownKeys = true },
) : PairedDesktopRepository {

    // Entities are converted one by one, so a bad endpoints string empties only that desktop's
    // endpoints and does not fail the flow.
    override val pairedDesktops: Flow<List<PairedDesktop>> =
        connectDao.getAllPairedDevices().map { list ->
            list.map { it.toDomain() }
        }

    override suspend fun getPairedDesktop(desktopId: String): PairedDesktop? =
        connectDao.getPairedDevice(desktopId)?.toDomain()

    override suspend fun savePairedDesktop(desktop: PairedDesktop) {
        // The domain's pairedAtUtc and lastSeenAtUtc go into the columns ending in Ms, and
        // endpoints such as listOf("a", "b") are stored as the string ["a","b"].
        connectDao.insertOrUpdatePairedDevice(
            ConnectPairedDeviceEntity(
                desktopId = desktop.desktopId,
                name = desktop.name,
                spkiSha256Base64 = desktop.spkiSha256Base64,
                endpointsJson = json.encodeToString(desktop.endpoints),
                protocolVersion = desktop.protocolVersion,
                pairedAtUtcMs = desktop.pairedAtUtc,
                lastSeenAtUtcMs = desktop.lastSeenAtUtc,
            ),
        )
    }

    override suspend fun updateLastSeen(desktopId: String, lastSeenAtUtcMs: Long) {
        connectDao.updateDeviceLastSeen(desktopId, lastSeenAtUtcMs)
    }

    override suspend fun renameDesktop(desktopId: String, newName: String) {
        connectDao.updateDeviceName(desktopId, newName)
    }

    // The DAO row is deleted first, then the token for the same id.
    override suspend fun removePairedDesktop(desktopId: String) {
        connectDao.deletePairedDevice(desktopId)
        credentialStore.deleteToken(desktopId)
    }

    private fun ConnectPairedDeviceEntity.toDomain() = PairedDesktop(
        desktopId = desktopId,
        name = name,
        spkiSha256Base64 = spkiSha256Base64,
        endpoints = try {
            json.decodeFromString<List<String>>(endpointsJson)
        } catch (e: Exception) {
            // Any decode failure gives an empty endpoint list instead of throwing to the caller.
            emptyList()
        },
        protocolVersion = protocolVersion,
        pairedAtUtc = pairedAtUtcMs,
        lastSeenAtUtc = lastSeenAtUtcMs,
    )
}
