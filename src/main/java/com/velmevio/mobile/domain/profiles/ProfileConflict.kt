package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.MediaItem

/**
 * Conflito encontrado num perfil: o item, a origem do grupo, o tipo de conflito e uma mensagem.
 */
data class ProfileConflict(
    val item: MediaItem,
    val origin: GroupOrigin,
    val kind: ConflictKind,
    val message: String,
)
