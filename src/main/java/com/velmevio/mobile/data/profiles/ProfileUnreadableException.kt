package com.velmevio.mobile.data.profiles

import com.velmevio.mobile.domain.profiles.BrokenReason

/**
 * O perfil existe mas não pode ser usado. Carrega o id do perfil e o motivo
 * pelo qual ele foi recusado.
 */
class ProfileUnreadableException(
    val profileId: String,
    val reason: BrokenReason,
) : IllegalStateException("perfil $profileId não pode ser usado: $reason")
