package com.velmevio.mobile.data.profiles

import com.velmevio.mobile.domain.profiles.Profile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * Codec puro de um perfil em JSON. A versão é decidida **antes** de
 * materializar o domínio, para um `schemaVersion` futuro de shape novo cair em
 * [ProfileDecodeResult.UnsupportedVersion] e não em `Corrupt`.
 */
object ProfileJson {

    private val json = Json {
        encodeDefaults = true
        explicitNulls = false
    }

    /** Codifica o perfil no shape versionado do contrato. */
    fun encode(profile: Profile): String =
        json.encodeToString(ProfileDto.serializer(), profile.toDto())

    /** Decodifica `text`, validando a versão antes de materializar o domínio. */
    fun decode(text: String): ProfileDecodeResult {
        val obj = try {
            json.parseToJsonElement(text)
        } catch (e: Exception) {
            return ProfileDecodeResult.Corrupt("JSON inválido")
        } as? JsonObject
            ?: return ProfileDecodeResult.Corrupt("o documento não é um objeto JSON")

        val rawVersion = obj["schemaVersion"] as? JsonPrimitive
            ?: return ProfileDecodeResult.Corrupt("schemaVersion ausente")
        // A quoted "1" is rejected here; without this check intOrNull would read the string
        // content and accept it.
        if (rawVersion.isString) {
            return ProfileDecodeResult.Corrupt("schemaVersion inválido")
        }
        // Fractional values like 1.5 and numbers outside Int range yield null and are reported as
        // corrupt.
        val version = rawVersion.intOrNull
            ?: return ProfileDecodeResult.Corrupt("schemaVersion inválido")

        return when {
            // The version is settled before any DTO decoding, so a newer shape is never reported
            // as Corrupt.
            version > 1 -> ProfileDecodeResult.UnsupportedVersion(version)
            version < 1 -> ProfileDecodeResult.Corrupt("schemaVersion inválido: $version")
            else -> try {
                ProfileDecodeResult.Ok(json.decodeFromJsonElement(ProfileDto.serializer(), obj).toDomain())
            } catch (failure: DecodeFailure) {
                ProfileDecodeResult.Corrupt(failure.reason)
            } catch (e: Exception) {
                ProfileDecodeResult.Corrupt("estrutura inválida: ${e.message ?: "erro de leitura"}")
            }
        }
    }

    /**
     * Retorna o documento bruto com apenas `enabled` substituído, preservando os demais
     * campos.
     */
    fun withEnabled(text: String, enabled: Boolean): String {
        // Throws on invalid JSON or a non-object root. Unknown fields survive; "enabled" is
        // replaced or added.
        val obj = json.parseToJsonElement(text).jsonObject
        val updated: JsonObject = JsonObject(obj + ("enabled" to JsonPrimitive(enabled)))
        return json.encodeToString(JsonObject.serializer(), updated)
    }
}
