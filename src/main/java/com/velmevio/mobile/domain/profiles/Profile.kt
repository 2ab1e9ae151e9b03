package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination

/**
 * Perfil: fontes + regras + destino padrão + política + janela de tempo.
 */
data class Profile(
    val id: String,
    val name: String,
    val description: String? = null,
    val enabled: Boolean = true,
    /** Versão do schema do perfil. */
    val schemaVersion: Int = PROFILE_SCHEMA_VERSION,
    val sources: List<ProfileSource>,
    val rules: List<Rule>,
    /** Destino padrão do perfil; opcional. */
    val defaultDestination: Destination? = null,
    /** Política ao gravar; padrão [ConflictPolicy.RENAME]. */
    val conflictPolicy: ConflictPolicy = ConflictPolicy.RENAME,
    /** Janela de tempo da pesquisa; padrão [SearchPeriod.DEFAULT]. */
    val period: SearchPeriod = SearchPeriod.DEFAULT,
)
