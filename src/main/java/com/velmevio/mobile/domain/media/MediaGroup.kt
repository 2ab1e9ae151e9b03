package com.velmevio.mobile.domain.media

import java.time.LocalDate

/**
 * Um grupo de itens de mídia formado segundo o [mode] de agrupamento.
 *
 * [key] identifica o grupo.
 *
 * @property day dia associado ao grupo, ou null quando não houver.
 */
data class MediaGroup(
    val key: String,
    val mode: GroupingMode,
    val day: LocalDate?,
    val location: GroupLocation,
    val stateCode: String?,
    val stateName: String?,
    val items: List<MediaItem>,
) {
    /**
     * Read from items on every access, so it always matches the list.
     */
    val count: Int get() = items.size
}
