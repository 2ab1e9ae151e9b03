package com.velmevio.mobile.data.organize

import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.NameIndex

/**
 * [NameIndex] sobre o MediaStore: lê só as entradas da pasta de destino.
 */
class MediaStoreNameIndex(
    private val gateway: MediaStoreGateway,
) : NameIndex {

    // As entradas devolvidas pelo gateway são filtradas de novo pela pasta antes de coletar os nomes.
    override suspend fun namesIn(destination: Destination): Set<String> =
        entriesIn(
            gateway.folderEntries(destination.volume, destination.relativePath),
            destination.relativePath,
        ).mapTo(HashSet()) { it.displayName }
}
