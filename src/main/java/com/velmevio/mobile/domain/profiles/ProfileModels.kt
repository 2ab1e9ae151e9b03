package com.velmevio.mobile.domain.profiles

/** Versão do formato de persistência do perfil. */
const val PROFILE_SCHEMA_VERSION: Int = 1

/**
 * Copies only the sizes of sources and rules, so a summary never holds rules or conditions.
 */
fun Profile.summary(): ProfileSummary = ProfileSummary(
    id = id,
    name = name,
    enabled = enabled,
    sourceCount = sources.size,
    ruleCount = rules.size,
)

/**
 * Extrai o valor de um [ModelResult]; um [ModelResult.Rejected] lança [IllegalStateException].
 */
fun <T> ModelResult<T>.requireValid(): T = when (this) {
    is ModelResult.Ok -> value
    is ModelResult.Rejected -> error("constante inválida no domínio de perfis: $error")
}
