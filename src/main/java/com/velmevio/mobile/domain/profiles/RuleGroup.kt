package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.Destination

/**
 * Itens agrupados por (origem, destino), com contagens separadas por tipo.
 */
data class RuleGroup(
    val origin: GroupOrigin,
    val destination: Destination,
    val images: Int,
    val videos: Int,
    val toMove: Int,
    val skipped: Int,
    /** Refs dos itens do grupo. */
    val refs: Set<MediaRef> = emptySet(),
) {
    /**
     * Chave do grupo: origem, volume e caminho relativo do destino.
     */
    val key: String
        get() {
            // The ByRule and Default prefixes differ, so a rule group and the default group never
            // share a key for the same destination.
            val prefix = when (val o = origin) {
                is GroupOrigin.ByRule -> "regra:${o.ruleId}"
                GroupOrigin.Default -> "padrao"
            }
            // O caminho relativo entra em minúsculas, para a chave não depender de caixa.
            return "$prefix|${destination.volume}|${destination.relativePath.lowercase()}"
        }
}
