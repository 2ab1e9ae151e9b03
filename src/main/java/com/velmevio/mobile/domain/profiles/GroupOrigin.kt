package com.velmevio.mobile.domain.profiles

/** Origem do Grupo: por regra ou o Grupo Padrão (fallback). */
sealed interface GroupOrigin {
    data class ByRule(val ruleId: String) : GroupOrigin
    /**
     * Fallback when no rule chose the Group; it carries no rule id.
     */
    data object Default : GroupOrigin
}
