package com.velmevio.mobile.domain.profiles

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Acesso à persistência de perfis. */
interface ProfileRepository {

    /**
     * Emits whole profile lists; unlike observeBroken, implementers must provide it.
     */
    fun observe(): Flow<List<Profile>>

    /** Perfis com defeito; vazio por padrão. */
    fun observeBroken(): Flow<List<BrokenProfile>> = flowOf(emptyList())

    /**
     * Nullable result: callers must handle an absent profile.
     */
    suspend fun get(id: String): Profile?

    suspend fun save(profile: Profile)

    suspend fun delete(id: String)

    /** Ativa ou desativa o perfil [id]. */
    suspend fun setEnabled(id: String, enabled: Boolean)
}
