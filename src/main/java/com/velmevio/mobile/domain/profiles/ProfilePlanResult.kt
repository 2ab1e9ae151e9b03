package com.velmevio.mobile.domain.profiles

/** Resultado do cálculo do plano de um perfil. */
sealed interface ProfilePlanResult {
    data class Ready(val plan: ProfilePlan) : ProfilePlanResult

    /**
     * Holds only the issues; no plan comes with this result.
     */
    data class Invalid(val issues: List<ProfileIssue>) : ProfilePlanResult

    /** O perfil está desativado; nenhum plano é calculado. */
    data object ProfileDisabled : ProfilePlanResult
}
