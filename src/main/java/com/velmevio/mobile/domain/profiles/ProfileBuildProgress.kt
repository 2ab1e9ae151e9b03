package com.velmevio.mobile.domain.profiles

/**
 * Progresso da montagem de um perfil: fase atual e quantos itens foram feitos (done) de um total.
 */
data class ProfileBuildProgress(
    val phase: BuildPhase,
    val done: Int,
    val total: Int,
)
