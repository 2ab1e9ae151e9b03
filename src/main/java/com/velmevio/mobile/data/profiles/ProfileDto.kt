package com.velmevio.mobile.data.profiles

import kotlinx.serialization.Serializable

/**
 * Contrato versionado do JSON de um perfil no storage compartilhado.
 */
@Serializable
data class ProfileDto(
    val schemaVersion: Int,
    val id: String,
    val name: String,
    val description: String? = null,
    val enabled: Boolean,
    val sources: List<SourceDto>,
    val rules: List<RuleDto>,
    val defaultDestination: PathDto? = null,
    val conflictPolicy: String,
    val period: PeriodDto? = null,
)
