package com.velmevio.mobile.domain.profiles

/** Problema detectado num perfil, com severidade, código, mensagem e regra opcional. */
data class ProfileIssue(
    val severity: IssueSeverity,
    val code: ProfileIssueCode,
    val message: String,
    val ruleId: String? = null,
)
