package com.velmevio.mobile.data.profiles

import androidx.room.withTransaction
import com.velmevio.mobile.data.db.AppDatabase
import com.velmevio.mobile.data.db.ProfileEntity
import com.velmevio.mobile.domain.profiles.BrokenProfile
import com.velmevio.mobile.domain.profiles.BrokenReason
import com.velmevio.mobile.domain.profiles.PROFILE_SCHEMA_VERSION
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfileRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Implementação **Room** de [ProfileRepository].
 *
 * O JSON do perfil mora em [ProfileEntity.payload]; fora do blob ficam as colunas
 * `id`, `name`, `enabled`, `schemaVersion`, `createdAt` e `updatedAt`.
 *
 * ### Garantias de contrato
 * - **id estável**: [save] regrava uma linha existente mantendo `created_at`.
 * - **transações**: gravar, apagar e desativar rodam dentro de `withTransaction`.
 * - **versões**: só a versão `1` é gravável; linha ilegível ou de versão desconhecida
 *   vira um dos motivos tipados de [BrokenReason].
 */
class RoomProfileRepository(
    private val database: AppDatabase,
    private val clock: () -> Long = { System.currentTimeMillis() },
) : ProfileRepository {

    private val dao = database.profileDao()

    /**
     * Linha ilegível não aborta a listagem: ela é omitida aqui e reportada em [observeBroken].
     */
    override fun observe(): Flow<List<Profile>> =
        dao.observeAll().map { rows -> rows.mapNotNull { (decode(it) as? ProfileDecodeResult.Ok)?.profile } }

    // Reads the same rows as observe. Each row appears in exactly one of the two lists.
    override fun observeBroken(): Flow<List<BrokenProfile>> =
        dao.observeAll().map { rows -> rows.mapNotNull { brokenOf(it) } }

    // Returns null only when the row is absent. An unreadable row throws instead.
    override suspend fun get(id: String): Profile? =
        dao.find(id)?.let { readableOrThrow(it).profile }

    override suspend fun save(profile: Profile) {
        // Só a versão 1 é gravável.
        require(profile.schemaVersion == PROFILE_SCHEMA_VERSION) {
            "só é possível gravar perfis na versão 1 (recebido ${profile.schemaVersion})"
        }
        // O blob é serializado fora da transação.
        val payload = ProfileJson.encode(profile)

        database.withTransaction {
            // The clock is read once. A new row gets the same value in createdAt and updatedAt.
            val now = clock()
            // The lookup happens inside the transaction, so the insert-or-update choice and the
            // write are atomic.
            val existing = dao.find(profile.id)
            if (existing != null) {
                // Linha existente ilegível não é sobrescrita.
                readableOrThrow(existing)
                // `created_at` sobrevive à regravação.
                dao.update(profile.toRow(payload, existing.createdAt, now))
            } else {
                dao.insert(profile.toRow(payload, now, now))
            }
        }
    }

    override suspend fun delete(id: String) {
        database.withTransaction {
            // Deleting an id that does not exist does nothing.
            val row = dao.find(id) ?: return@withTransaction
            // Linha de versão desconhecida não é apagada por aqui; linha corrompida pode ser.
            val result = decode(row)
            // Only unknown-version rows are protected from deletion. Corrupt rows can be deleted,
            // so the user can clear them.
            if (result is ProfileDecodeResult.UnsupportedVersion) {
                throw ProfileUnreadableException(id, brokenReasonOf(result))
            }
            dao.delete(id)
        }
    }

    /**
     * Troca o flag `enabled` na coluna e, via [ProfileJson.withEnabled], no payload gravado.
     *
     * Idempotente: se o valor não muda, nem o blob nem o `updated_at` são tocados.
     */
    override suspend fun setEnabled(id: String, enabled: Boolean) {
        database.withTransaction {
            // A missing id throws here, unlike delete, where a missing id does nothing.
            val row = dao.find(id) ?: throw NoSuchElementException("perfil $id não existe")
            // Linha ilegível não tem o flag alterado.
            readableOrThrow(row)
            // If the flag is already set, nothing is written and updatedAt stays unchanged.
            if (row.enabled == enabled) return@withTransaction

            dao.update(
                row.copy(
                    enabled = enabled,
                    payload = ProfileJson.withEnabled(row.payload, enabled),
                    updatedAt = clock(),
                ),
            )
        }
    }

    private fun Profile.toRow(payload: String, createdAt: Long, updatedAt: Long) = ProfileEntity(
        id = id,
        name = name,
        enabled = enabled,
        schemaVersion = schemaVersion,
        payload = payload,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

    /** Exceção do codec vira [ProfileDecodeResult.Corrupt]. */
    private fun decode(row: ProfileEntity): ProfileDecodeResult = try {
        ProfileJson.decode(row.payload)
    } catch (e: Exception) {
        // Falls back to the class name when the exception has no message, so the reason is never
        // "null".
        ProfileDecodeResult.Corrupt("linha ilegível: ${e.message ?: e.javaClass.simpleName}")
    }

    private fun readableOrThrow(row: ProfileEntity): ProfileDecodeResult.Ok {
        val result = decode(row)
        return result as? ProfileDecodeResult.Ok ?: throw ProfileUnreadableException(row.id, brokenReasonOf(result))
    }

    private fun brokenOf(row: ProfileEntity): BrokenProfile? = when (val result = decode(row)) {
        is ProfileDecodeResult.Ok -> null
        else -> BrokenProfile(row.id, row.name, brokenReasonOf(result))
    }

    private fun brokenReasonOf(result: ProfileDecodeResult): BrokenReason = when (result) {
        is ProfileDecodeResult.Corrupt -> BrokenReason.Corrupt(result.reason)
        is ProfileDecodeResult.UnsupportedVersion -> BrokenReason.UnsupportedVersion(result.version)
        is ProfileDecodeResult.Ok -> error("perfil legível não tem motivo de falha")
    }
}
