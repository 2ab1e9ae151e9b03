package com.velmevio.mobile.domain.media

import kotlinx.coroutines.flow.Flow

/**
 * Fonte reativa de localização, desacoplada do mecanismo de extração.
 * Cancelar a coleta de [resolveMissing] cancela a extração.
 */
interface MediaLocationSource {
    /**
     * Resultados imediatos para os itens já conhecidos.
     * Itens ausentes dependem de [resolveMissing].
     */
    suspend fun known(items: Collection<MediaItem>): Map<MediaRef, MediaLocation>

    /**
     * Versões finais emitidas conforme a extração de cada item termina.
     *
     * [priority] marca os itens que o usuário está olhando AGORA e
     * que devem ser resolvidos primeiro.
     */
    fun resolveMissing(
        items: List<MediaItem>,
        priority: Collection<MediaRef>,
    ): Flow<Pair<MediaRef, MediaLocation>>
}
