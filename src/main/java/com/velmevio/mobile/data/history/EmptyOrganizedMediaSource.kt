package com.velmevio.mobile.data.history

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.ui.gallery.OrganizedMediaSource

/**
 * Fonte automática indisponível: a galeria não marca como usada nenhuma mídia
 * organizada pelo app, pois o conjunto devolvido é sempre vazio.
 */
class EmptyOrganizedMediaSource : OrganizedMediaSource {
    /**
     * The set is always empty, so this source never marks any gallery item as used.
     */
    override suspend fun organizedRefs(): Set<MediaRef> = emptySet()
}
