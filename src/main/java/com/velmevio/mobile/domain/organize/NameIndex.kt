package com.velmevio.mobile.domain.organize

/**
 * namesIn is a suspending function, so it can only be called from a coroutine.
 */
interface NameIndex {
    /**
     * Nomes de arquivo já ocupados em [destination].
     */
    suspend fun namesIn(destination: Destination): Set<String>
}
