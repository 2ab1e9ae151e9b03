package com.velmevio.mobile.domain.profiles

/** Visão resumida de um perfil para listas/pickers — sem carregar regras e condições. */
data class ProfileSummary(
    val id: String,
    val name: String,
    val enabled: Boolean,
    val sourceCount: Int,
    val ruleCount: Int,
)
