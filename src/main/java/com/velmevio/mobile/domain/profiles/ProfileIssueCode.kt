package com.velmevio.mobile.domain.profiles

/** Códigos do diagnóstico de perfis. */
enum class ProfileIssueCode {
    /** schemaVersion não suportado. */
    UNSUPPORTED_SCHEMA_VERSION,
    EMPTY_NAME,
    DUPLICATE_NAME,
    NO_SOURCES,
    INVALID_PERIOD,
    /** Fonte repetida. */
    DUPLICATE_SOURCE,
    /** Regra sem nenhuma condição. */
    RULE_WITHOUT_CONDITION,
    /** Id de regra repetido dentro do perfil. */
    DUPLICATE_RULE_ID,
    /** Volume da fonte não suportado. */
    UNSUPPORTED_VOLUME,
    /** Destino não permitido. */
    DESTINATION_NOT_ALLOWED,
    /** Destino igual a uma fonte. */
    DESTINATION_IS_SOURCE,
    /** Destino dentro de uma fonte. */
    DESTINATION_INSIDE_SOURCE,
    /** Regra que nunca pode casar. */
    UNREACHABLE_RULE,
    /** Duas regras com a mesma prioridade. */
    DUPLICATE_PRIORITY,
    UNSTABLE_PROFILE,
}
