package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaFolder
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * [MediaRepository] over the device's MediaStore, read through [MediaStoreSource].
 *
 * Folders are derived from the scanned item set; items are selected per folder and sorted
 * by the default media order. Scans run on [ioDispatcher].
 */
class MediaStoreRepository(
    private val source: MediaStoreSource,
    private val ioDispatcher: CoroutineDispatcher,
) : MediaRepository {

    /**
     * Drops the inaccessible paths; callers that must report them use foldersListing instead.
     */
    override suspend fun folders(): List<MediaFolder> = foldersListing().value

    override suspend fun items(folder: FolderRef, recursive: Boolean): List<MediaItem> =
        itemsListing(folder, recursive).value

    /**
     * Not moved onto ioDispatcher here, unlike the listing methods.
     */
    override suspend fun snapshot(refs: Collection<MediaRef>) = source.snapshot(refs)

    override fun changes() = source.changes()

    /** Aggregated folders plus the paths the scan could not access. */
    suspend fun foldersListing(): Listing<List<MediaFolder>> = withContext(ioDispatcher) {
        val scanned = source.scanAll()
        Listing(aggregateFolders(scanned.value), inaccessible = scanned.inaccessible)
    }

    suspend fun itemsListing(folder: FolderRef, recursive: Boolean): Listing<List<MediaItem>> =
        withContext(ioDispatcher) {
            // Every call scans the whole store, even for a single folder, so listings never reuse
            // an earlier scan.
            val scanned = source.scanAll()
            val items = selectFolderItems(scanned.value, folder, recursive)
                .sortedWith(DEFAULT_MEDIA_ORDER)
            Listing(items, inaccessible = scanned.inaccessible)
        }
}
