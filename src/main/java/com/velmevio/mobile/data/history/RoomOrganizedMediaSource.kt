package com.velmevio.mobile.data.history

import com.velmevio.mobile.data.db.OperationDao
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.ui.gallery.OrganizedMediaSource

/**
 * Deriva as mídias organizadas a partir do histórico: as referências distintas de itens
 * já concluídos (via Room). Apenas lê o histórico.
 */
class RoomOrganizedMediaSource(
    private val dao: OperationDao,
) : OrganizedMediaSource {

    /**
     * Each completed item's ref is rebuilt from volume, kind and mediaId. Collecting into a set
     * drops repeats, so media completed twice appears once.
     */
    override suspend fun organizedRefs(): Set<MediaRef> =
        dao.distinctNewRefs(ItemState.COMPLETED)
            .mapTo(HashSet()) { row -> MediaRef(row.volume, row.kind, row.mediaId) }
}
