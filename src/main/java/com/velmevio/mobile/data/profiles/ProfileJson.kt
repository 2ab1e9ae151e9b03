package com.velmevio.mobile.data.profiles

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.profiles.Condition
import com.velmevio.mobile.domain.profiles.ConditionField
import com.velmevio.mobile.domain.profiles.ConditionOperator
import com.velmevio.mobile.domain.profiles.ConditionValue
import com.velmevio.mobile.domain.profiles.ExtensionValue
import com.velmevio.mobile.domain.profiles.FolderValue
import com.velmevio.mobile.domain.profiles.KindValue
import com.velmevio.mobile.domain.profiles.ModelResult
import com.velmevio.mobile.domain.profiles.OrientationValue
import com.velmevio.mobile.domain.profiles.PROFILE_SCHEMA_VERSION
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfileSource
import com.velmevio.mobile.domain.profiles.Rule
import com.velmevio.mobile.domain.profiles.SearchPeriod
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import java.time.LocalDate
import java.time.format.DateTimeParseException

/**
 * Codec puro de um perfil em JSON. A versão é decidida **antes** de
 * materializar o domínio, para um `schemaVersion` futuro de shape novo cair em
 * [ProfileDecodeResult.UnsupportedVersion] e não em `Corrupt`.
 */
object ProfileJson {

    /**
     * With `explicitNulls` off, a null nullable property such as `description` or `period.start`
     * is left out of the output, and a missing nullable key reads back as null. `encodeDefaults`
     * still writes non-null values that equal their defaults.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = false
    }

    /** Codifica o perfil no shape versionado do contrato. */
    fun encode(profile: Profile): String =
        json.encodeToString(ProfileDto.serializer(), profile.toDto())

    /** Decodifica `text`, validando a versão antes de materializar o domínio. */
    fun decode(text: String): ProfileDecodeResult {
        // Any parse failure returns `Corrupt` directly from `decode`. Valid JSON that is an array
        // or primitive fails the `as?` cast and gets the second message.
        val obj = try {
            json.parseToJsonElement(text)
        } catch (e: Exception) {
            return ProfileDecodeResult.Corrupt("JSON inválido")
        } as? JsonObject
            ?: return ProfileDecodeResult.Corrupt("o documento não é um objeto JSON")

        // A missing key, or an object or array value, fails here. A literal `null` is a
        // `JsonPrimitive`, so it passes this check and is rejected below as invalid.
        val rawVersion = obj["schemaVersion"] as? JsonPrimitive
            ?: return ProfileDecodeResult.Corrupt("schemaVersion ausente")
        // A quoted number like "2" is refused even though its content is numeric, because
        // `intOrNull` alone would accept it.
        if (rawVersion.isString) {
            return ProfileDecodeResult.Corrupt("schemaVersion inválido")
        }
        // `intOrNull` gives null for `true`, for 1.5, or for digits beyond the `Int` range.
        val version = rawVersion.intOrNull
            ?: return ProfileDecodeResult.Corrupt("schemaVersion inválido")

        // The future-version branch comes first, so any value above `PROFILE_SCHEMA_VERSION` is
        // reported as unsupported without looking at the rest of the shape. Zero or a negative
        // value is `Corrupt`.
        return when {
            version > PROFILE_SCHEMA_VERSION -> ProfileDecodeResult.UnsupportedVersion(version)
            version < 1 -> ProfileDecodeResult.Corrupt("schemaVersion inválido: $version")
            else -> try {
                // The typed decode reads `schemaVersion` again from the same object, so the domain
                // keeps the version found on disk rather than the current one.
                ProfileDecodeResult.Ok(json.decodeFromJsonElement(ProfileDto.serializer(), obj).toDomain())
            } catch (failure: DecodeFailure) {
                ProfileDecodeResult.Corrupt(failure.reason)
            } catch (e: Exception) {
                // Catches serializer errors such as a missing required field or a wrong JSON type.
                // A fixed text stands in when the exception carries no message.
                ProfileDecodeResult.Corrupt("estrutura inválida: ${e.message ?: "erro de leitura"}")
            }
        }
    }

    /**
     * Retorna o documento bruto com apenas `enabled` substituído, preservando os demais
     * campos.
     */
    fun withEnabled(text: String, enabled: Boolean): String {
        // Unlike `decode`, nothing is validated here. Invalid JSON or a non-object document throws
        // instead of returning a result.
        val obj = json.parseToJsonElement(text).jsonObject
        // Adding the pair overwrites an existing `enabled` key or adds one if absent. Every other
        // key, including `schemaVersion` and keys the DTO does not declare, is kept.
        val updated: JsonObject = JsonObject(obj + ("enabled" to JsonPrimitive(enabled)))
        return json.encodeToString(JsonObject.serializer(), updated)
    }
}

// Traduções entre o modelo e o formato em disco. Um nome desconhecido no disco
// é falha ALTA, não silêncio: opção de destino corrompida é dado, não detalhe.

private fun Profile.toDto(): ProfileDto = ProfileDto(
    schemaVersion = schemaVersion,
    id = id,
    name = name,
    description = description,
    enabled = enabled,
    sources = sources.map { it.toPathSource() },
    rules = rules.map { it.toDto() },
    defaultDestination = defaultDestination?.let { PathDto(it.volume, it.relativePath) },
    conflictPolicy = conflictPolicy.toWire(),
    period = period.toDto(),
)

/**
 * The named periods carry only `type`. Their `start` and `end` stay null and are therefore left
 * out of the written JSON.
 */
private fun SearchPeriod.toDto(): PeriodDto = when (this) {
    SearchPeriod.Today -> PeriodDto("today")
    SearchPeriod.Yesterday -> PeriodDto("yesterday")
    SearchPeriod.Last7Days -> PeriodDto("last7Days")
    SearchPeriod.Last30Days -> PeriodDto("last30Days")
    is SearchPeriod.Custom -> PeriodDto(
        type = "custom",
        // Data local sem horário nem fuso: o disco não depende do aparelho.
        start = start.toString(),
        end = end.toString(),
    )
}

// Objeto anterior ao campo (null) ou `type` ausente = período padrão.
// Um `type` PREENCHIDO porém desconhecido = falha alta.
private fun PeriodDto?.toDomain(): SearchPeriod = when (val type = this?.type) {
    null -> SearchPeriod.DEFAULT
    "today" -> SearchPeriod.Today
    "yesterday" -> SearchPeriod.Yesterday
    "last7Days" -> SearchPeriod.Last7Days
    "last30Days" -> SearchPeriod.Last30Days
    "custom" -> SearchPeriod.Custom(
        start = dayOf(this?.start, "início"),
        end = dayOf(this?.end, "fim"),
    )
    else -> fail("período desconhecido: $type")
}

/**
 * Both missing and unparsable dates abort through `fail`. The text must be ISO `yyyy-MM-dd`, the
 * form `LocalDate.toString` writes in `toDto`.
 */
private fun dayOf(raw: String?, label: String): LocalDate {
    if (raw == null) fail("período personalizado sem $label")
    return try {
        LocalDate.parse(raw)
    } catch (e: DateTimeParseException) {
        fail("data de $label do período inválida: $raw")
    }
}

/**
 * Source folders reuse the same `PathDto` shape as destinations. The recursive flag is copied as
 * is.
 */
private fun ProfileSource.toPathSource(): SourceDto =
    SourceDto(folder = folder.toPath(), recursive = recursive)

/**
 * Priority and conditions are written in the domain's order. The destination is mandatory here,
 * unlike the profile's optional default.
 */
private fun Rule.toDto(): RuleDto = RuleDto(
    id = id,
    name = name,
    enabled = enabled,
    priority = priority,
    conditions = conditions.map { it.toDto() },
    destination = destination.let { PathDto(it.volume, it.relativePath) },
)

/**
 * The field, the operator and each value are written separately. Reading them back re-checks the
 * combination through `Condition.of`.
 */
private fun Condition.toDto(): ConditionDto = ConditionDto(
    field = field.toWire(),
    operator = operator.toWire(),
    values = values.map { it.toDto() },
)

// Exatamente um subcampo preenchido por construção: o formato já é ConditionValue.
private fun ConditionValue.toDto(): ValueDto = when (this) {
    is KindValue -> ValueDto(kind = kind.toWire())
    is OrientationValue -> ValueDto(orientation = orientation.toWire())
    is ExtensionValue -> ValueDto(extension = extension)
    is FolderValue -> ValueDto(folder = folder.toPath())
}

/**
 * Shared by profile sources and by folder condition values, so both are stored with the same
 * `volume` and `relativePath` keys.
 */
private fun FolderRef.toPath(): PathDto = PathDto(volume, relativePath)

// --- Leitura: valida tudo e nunca deixa o modelo abrir uma exceção ------------

private fun ProfileDto.toDomain(): Profile {
    // An id that is empty or only whitespace aborts the whole decode. The name is not checked
    // here.
    if (id.isBlank()) fail("id do perfil vazio")
    return Profile(
        id = id,
        name = name,
        description = description,
        enabled = enabled,
        schemaVersion = schemaVersion,
        sources = sources.map { ProfileSource(folderOf(it.folder), it.recursive) },
        rules = rules.map { it.toDomain() },
        defaultDestination = defaultDestination?.let { destinationOf(it) },
        conflictPolicy = conflictPolicyFromWire(conflictPolicy),
        period = period.toDomain(),
    )
}

/**
 * Each rule's id gets the same blank check. A single bad rule makes the whole profile `Corrupt`.
 */
private fun RuleDto.toDomain(): Rule {
    if (id.isBlank()) fail("id de regra vazio")
    return Rule(
        id = id,
        name = name,
        enabled = enabled,
        priority = priority,
        conditions = conditions.map { it.toDomain() },
        destination = destinationOf(destination),
    )
}

private fun ConditionDto.toDomain(): Condition {
    // The field is resolved before the values, because each value is validated against it.
    val field = fieldFromWire(field)
    val operator = operatorFromWire(operator)
    val values = values.map { it.toDomain(field) }
    // as formas inválidas são rejeitadas AQUI, não depois.
    return when (
        val built = Condition.of(field, operator, values)
    ) {
        is ModelResult.Ok -> built.value
        is ModelResult.Rejected -> fail("condição inválida: ${built.error}")
    }
}

// Exatamente um subcampo preenchido, e ele tem de servir ao campo da condição.
private fun ValueDto.toDomain(field: ConditionField): ConditionValue {
    // For example, `kind` and `extension` both set counts 2, and an empty value counts 0; both
    // fail.
    val filled = listOf(kind, orientation, extension, folder).count { it != null }
    if (filled != 1) fail("valor de condição deve preencher exatamente um campo")
    // Passing the count is not enough: the one filled subfield must match the field. For example,
    // field KIND with only `extension` set reaches the elvis and fails as "valor de KIND ausente".
    return when (field) {
        ConditionField.KIND -> KindValue(kindFromWire(kind ?: fail("valor de KIND ausente")))
        ConditionField.ORIENTATION -> OrientationValue(
            orientationFromWire(orientation ?: fail("valor de ORIENTATION ausente")),
        )
        ConditionField.EXTENSION -> {
            val raw = extension ?: fail("valor de EXTENSION ausente")
            // The rejection detail from `ExtensionValue.of` is dropped; only the raw text appears
            // in the reason.
            when (val built = ExtensionValue.of(raw)) {
                is ModelResult.Ok -> built.value
                is ModelResult.Rejected -> fail("extensão inválida: $raw")
            }
        }
        ConditionField.SOURCE_FOLDER -> {
            val path = folder ?: fail("valor de SOURCE_FOLDER ausente")
            when (val built = FolderValue.of(path.volume, path.relativePath)) {
                is ModelResult.Ok -> built.value
                is ModelResult.Rejected -> fail("pasta de origem inválida na condição")
            }
        }
    }
}

/**
 * Source folders are validated through `FolderValue.of`, the same rule used for folder condition
 * values, and the bare `FolderRef` is unwrapped from it.
 */
private fun folderOf(path: PathDto): FolderRef =
    when (val built = FolderValue.of(path.volume, path.relativePath)) {
        is ModelResult.Ok -> built.value.folder
        is ModelResult.Rejected -> fail("pasta de origem inválida")
    }

/**
 * Unlike `folderOf`, the model's rejection reason is carried into the failure message.
 */
private fun destinationOf(path: PathDto): Destination =
    when (val built = Destination.of(path.volume, path.relativePath)) {
        is DestinationResult.Ok -> built.destination
        is DestinationResult.Rejected -> fail("destino inválido: ${built.error}")
    }

// --- Nomes estáveis de cada enum (exaustivos: compilador obriga a crescer) ----

private fun MediaKind.toWire(): String = when (this) {
    MediaKind.IMAGE -> "image"
    MediaKind.VIDEO -> "video"
}

/**
 * These strings are the on-disk names. Renaming the enum constant leaves stored files readable,
 * but changing a string here without changing `toWire` makes previously written profiles
 * `Corrupt`.
 */
private fun kindFromWire(value: String): MediaKind = when (value) {
    "image" -> MediaKind.IMAGE
    "video" -> MediaKind.VIDEO
    else -> fail("tipo de mídia desconhecido: $value")
}

private fun Orientation.toWire(): String = when (this) {
    Orientation.PORTRAIT -> "portrait"
    Orientation.LANDSCAPE -> "landscape"
    Orientation.SQUARE -> "square"
    Orientation.UNKNOWN -> "unknown"
}

private fun orientationFromWire(value: String): Orientation = when (value) {
    "portrait" -> Orientation.PORTRAIT
    "landscape" -> Orientation.LANDSCAPE
    "square" -> Orientation.SQUARE
    "unknown" -> Orientation.UNKNOWN
    else -> fail("orientação desconhecida: $value")
}

/**
 * Only two policies exist, and any other stored text is refused by `conflictPolicyFromWire` rather
 * than mapped to a fallback.
 */
private fun ConflictPolicy.toWire(): String = when (this) {
    ConflictPolicy.RENAME -> "rename"
    ConflictPolicy.SKIP -> "skip"
}

private fun conflictPolicyFromWire(value: String): ConflictPolicy = when (value) {
    "rename" -> ConflictPolicy.RENAME
    "skip" -> ConflictPolicy.SKIP
    else -> fail("política de conflito desconhecida: $value")
}

/**
 * The stored names are camelCase, as in "sourceFolder", so they are not derived from the constant
 * names.
 */
private fun ConditionField.toWire(): String = when (this) {
    ConditionField.KIND -> "kind"
    ConditionField.ORIENTATION -> "orientation"
    ConditionField.EXTENSION -> "extension"
    ConditionField.SOURCE_FOLDER -> "sourceFolder"
}

private fun fieldFromWire(value: String): ConditionField = when (value) {
    "kind" -> ConditionField.KIND
    "orientation" -> ConditionField.ORIENTATION
    "extension" -> ConditionField.EXTENSION
    "sourceFolder" -> ConditionField.SOURCE_FOLDER
    else -> fail("campo de condição desconhecido: $value")
}

/**
 * Unrecognised operator text on disk fails in `operatorFromWire`. Whether an operator fits a field
 * is left to `Condition.of`.
 */
private fun ConditionOperator.toWire(): String = when (this) {
    ConditionOperator.EQUALS -> "equals"
    ConditionOperator.IN -> "in"
    ConditionOperator.STARTS_WITH -> "startsWith"
}

private fun operatorFromWire(value: String): ConditionOperator = when (value) {
    "equals" -> ConditionOperator.EQUALS
    "in" -> ConditionOperator.IN
    "startsWith" -> ConditionOperator.STARTS_WITH
    else -> fail("operador desconhecido: $value")
}

/**
 * Returning `Nothing` lets `fail` stand in elvis operators and `when` branches as an expression.
 * The thrown `DecodeFailure` carries the reason that `decode` reports.
 */
private fun fail(reason: String): Nothing = throw DecodeFailure(reason)
