package com.velmevio.mobile.domain.media

/**
 * Resultado do filtro: os itens aceitos, a contagem de candidatos e quantos tiveram a
 * orientação não lida.
 */
data class FilterResult(
    val items: List<MediaItem>,
    val candidateCount: Int,
    val unreadOrientationCount: Int,
)
