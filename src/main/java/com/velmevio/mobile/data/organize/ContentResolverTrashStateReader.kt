package com.velmevio.mobile.data.organize

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.velmevio.mobile.data.media.SelectionQuery
import com.velmevio.mobile.data.media.mediaTableUri
import com.velmevio.mobile.data.media.snapshotBatches
import com.velmevio.mobile.domain.media.MediaRef
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Lê o trash-state dos alvos no `MediaStore`: um item presente mas com `IS_TRASHED=1` está no lixo.
 * Cada lote de volume/tipo vira uma query `_ID IN (...)`; a classificação fica em [classifyTrashRows].
 */
class ContentResolverTrashStateReader(
    private val resolver: ContentResolver,
    private val ioDispatcher: CoroutineDispatcher,
) : TrashStateReader {

    override suspend fun read(refs: Collection<MediaRef>): Map<MediaRef, TrashState> = withContext(ioDispatcher) {
        val out = linkedMapOf<MediaRef, TrashState>()
        // There is one provider query per volume/kind batch, and the result map keeps batch order.
        snapshotBatches(refs).forEach { batch ->
            val ids = batch.refs.map { it.id }
            // There is one placeholder per id, and ids are bound as strings. For example, ids [5,
            // 9] give `_id IN (?,?)` with args ["5", "9"].
            val query = SelectionQuery(
                selection = "${MediaStore.MediaColumns._ID} IN (${ids.joinToString(",") { "?" }})",
                args = ids.map(Long::toString).toTypedArray(),
            )
            val rows = queryRows(mediaTableUri(batch.volume, batch.kind), query)
            out += classifyTrashRows(batch.refs, rows)
        }
        out
    }

    /**
     * `QUERY_ARG_MATCH_TRASHED = MATCH_INCLUDE` faz a query enxergar também o item no lixo (o default o
     * esconde), para que ele possa ser classificado.
     */
    private fun queryRows(uri: Uri, query: SelectionQuery): List<Pair<Long, Int>> {
        val args = Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, query.selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, query.args)
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
        }
        // A null cursor throws instead of being read as "no rows", so that absence is never
        // misclassified.
        return resolver.query(uri, PROJECTION, args, null)
            ?.use { cursor -> cursor.readRows() }
            ?: throw MediaStoreQueryException("MediaStore não devolveu cursor para $uri")
    }

    private fun Cursor.readRows(): List<Pair<Long, Int>> {
        val idIndex = getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
        val trashedIndex = getColumnIndexOrThrow(MediaStore.MediaColumns.IS_TRASHED)
        return buildList {
            while (moveToNext()) {
                // Each pair is (_ID, raw IS_TRASHED). Its interpretation happens in
                // classifyTrashRows.
                add(getLong(idIndex) to getInt(trashedIndex))
            }
        }
    }

    private companion object {
        val PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.IS_TRASHED,
        )
    }
}
