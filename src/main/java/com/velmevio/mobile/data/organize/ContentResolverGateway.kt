/*
 * Reads and writes MediaStore rows through the ContentResolver, with every public method running
 * its provider calls on ioDispatcher. All reads go through forEachRow, which packs an optional
 * selection into a query Bundle, walks the cursor row by row and treats a null cursor as a
 * failure. findItem maps rows of the item's own media table through MediaRowMapper, while
 * folderEntries and namedEntries read the generic Files table into FolderEntry values.
 * updateLocation skips queries and writes straight to the item's URI.
 */
package com.velmevio.mobile.data.organize

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.velmevio.mobile.data.media.AccessIssue
import com.velmevio.mobile.data.media.AccessIssueReason
import com.velmevio.mobile.data.media.MappedRow
import com.velmevio.mobile.data.media.MediaRowMapper
import com.velmevio.mobile.data.media.MediaStoreSource
import com.velmevio.mobile.data.media.MediaUnavailableException
import com.velmevio.mobile.data.media.SelectionQuery
import com.velmevio.mobile.data.media.idsSelection
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.data.media.mediaTableUri
import com.velmevio.mobile.data.media.projectionFor
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * [MediaStoreGateway] sobre o `ContentResolver`. Duas metades:
 * - Por ID (escrita): [findItem] devolve o [MediaItem] (ou null se o id já não existe no volume) e
 *   [updateLocation] grava `RELATIVE_PATH`/`DISPLAY_NAME` por URI direta no `update` do provider.
 * - Por pasta: [folderEntries]/[namedEntries] leem o destino e o conjunto de nomes via a tabela
 *   genérica `MediaStore.Files`.
 */
class ContentResolverGateway(
    private val resolver: ContentResolver,
    private val ioDispatcher: CoroutineDispatcher,
) : MediaStoreGateway {

    override suspend fun findItem(ref: MediaRef): MediaItem? = withContext(ioDispatcher) {
        var found: MediaItem? = null
        // Queries only the table for the ref's volume and kind, filtered to that single id.
        forEachRow(mediaTableUri(ref.volume, ref.kind), projectionFor(ref.kind), idsSelection(listOf(ref.id))) { cursor ->
            val result = MediaRowMapper.map(
                volume = ref.volume,
                kind = ref.kind,
                row = MediaStoreSource.CursorMediaRow(cursor, kind = ref.kind),
            )
            // A valid row counts only if its id equals the requested one. An invalid row aborts
            // the whole lookup with an exception, and the cursor is still closed by use.
            when (result) {
                is MappedRow.Valid -> if (result.item.ref.id == ref.id) found = result.item
                // Linha inválida do provider não é "sumiu" — é falha estrutural.
                MappedRow.Invalid -> throw MediaUnavailableException(
                    AccessIssue(ref.volume, ref.kind, AccessIssueReason.INVALID_ROW),
                )
            }
        }
        // Null here means no matching row came back, which callers read as the item no longer
        // existing.
        found
    }

    override suspend fun folderEntries(volume: String, relativePath: String): List<FolderEntry> =
        withContext(ioDispatcher) {
            val out = mutableListOf<FolderEntry>()
            // Uses the generic Files table, so rows of any media type under the path are returned,
            // not just one kind.
            forEachRow(MediaStore.Files.getContentUri(volume), FILES_PROJECTION, folderSelection(relativePath)) { cursor ->
                out += cursor.readFolderEntry()
            }
            out
        }

    override suspend fun namedEntries(
        volume: String,
        relativePath: String,
        displayNames: Set<String>,
    ): List<FolderEntry> = withContext(ioDispatcher) {
        // With no names to look up, no query is issued at all.
        if (displayNames.isEmpty()) return@withContext emptyList()
        val out = mutableListOf<FolderEntry>()
        // Results from each query are appended in the order the queries are produced.
        nameLookupQueries(relativePath, displayNames).forEach { query ->
            forEachRow(MediaStore.Files.getContentUri(volume), FILES_PROJECTION, query) { cursor ->
                out += cursor.readFolderEntry()
            }
        }
        out
    }

    override suspend fun updateLocation(ref: MediaRef, relativePath: String, displayName: String?): Int =
        withContext(ioDispatcher) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                // A null displayName writes only the path, leaving the file name as it is.
                displayName?.let { put(MediaStore.MediaColumns.DISPLAY_NAME, it) }
            }
            // Returns the provider's count of updated rows; the value is passed through unchecked,
            // so 0 reaches the caller as is.
            resolver.update(mediaItemUri(ref), values, null, null)
        }

    /** Lê uma linha de [FILES_PROJECTION] como [FolderEntry]; textos nulos viram vazios. */
    private fun Cursor.readFolderEntry(): FolderEntry = FolderEntry(
        id = getLong(getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
        kind = kindOfMediaType(getInt(getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE))),
        relativePath = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).orEmpty(),
        displayName = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).orEmpty(),
    )

    private fun forEachRow(
        uri: Uri,
        projection: Array<String>,
        query: SelectionQuery?,
        onRow: (Cursor) -> Unit,
    ) {
        // A null query yields a null Bundle, so every row of the uri is returned.
        val args = query?.let {
            Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, it.selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, it.args)
            }
        }
        // A null cursor throws instead of acting like zero rows, so a provider failure is never
        // mistaken for an empty folder or a missing item.
        resolver.query(uri, projection, args, null)
            ?.use { cursor -> while (cursor.moveToNext()) onRow(cursor) }
            ?: throw MediaStoreQueryException("MediaStore não devolveu cursor para $uri")
    }

    private companion object {
        /**
         * readFolderEntry reads every one of these columns with getColumnIndexOrThrow, so each
         * must stay in this projection.
         */
        val FILES_PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
        )
    }
}
