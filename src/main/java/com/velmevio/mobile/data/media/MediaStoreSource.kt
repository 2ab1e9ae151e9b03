package com.velmevio.mobile.data.media

import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn

/**
 * Fonte read-only do MediaStore.
 * Nunca abre bytes de mídia, nunca escreve, nunca deleta: só query e observer.
 *
 * @param volumeNames conjunto atual dos volumes do app (reavaliado por chamada — sem
 *   cache). No snapshot, refs de volumes fora do conjunto resolvem para null.
 * @param observerHandler handler do observer; padrão é o handler da thread principal.
 */
class MediaStoreSource(
    private val resolver: ContentResolver,
    private val volumeNames: () -> Set<String>,
    private val ioDispatcher: CoroutineDispatcher,
    private val observerHandler: Handler = Handler(Looper.getMainLooper()),
) {
    /**
     * Varre, por volume em `volumeNames()` (ordenados) e por tipo de mídia, as linhas vivas.
     * Linhas inválidas são descartadas; tabelas que falham viram [AccessIssue].
     */
    suspend fun scanAll(): Listing<List<MediaItem>> =
        withContext(ioDispatcher) {
            val items = ArrayList<MediaItem>()
            val issues = ArrayList<AccessIssue>()
            // Sorting makes item and issue order the same across calls for the same volume set.
            // The set is read fresh on each scan.
            for (volume in volumeNames().sorted()) {
                for (kind in MediaKind.entries) {
                    // Cancellation is checked between table queries, so a cancelled scan stops
                    // before the next query.
                    coroutineContext.ensureActive()
                    // A failing table is recorded as an issue and the scan goes on with the other
                    // tables. Rows that did not map to Valid are dropped.
                    when (val result = queryTable(volume, kind, liveSelection())) {
                        is TableResult.Rows ->
                            items.addAll(result.rows.filterIsInstance<MappedRow.Valid>().map { it.item })
                        is TableResult.Failed -> issues.add(result.issue)
                    }
                }
            }
            Listing(items, issues)
        }

    /**
     * Snapshot em tempo real dos [refs], consultados em lotes por volume e tipo.
     * Lança [MediaUnavailableException] quando a consulta de um lote falha, ou
     * [SecurityException] quando a permissão de leitura foi perdida.
     */
    suspend fun snapshot(refs: Collection<MediaRef>): Map<MediaRef, MediaItem?> =
        withContext(ioDispatcher) {
            // The volume set is read once, so every batch in this call is checked against the same
            // set.
            val volumes = volumeNames()
            val result = HashMap<MediaRef, MediaItem?>(refs.size)
            for (batch in snapshotBatches(refs)) {
                coroutineContext.ensureActive()
                // Refs on volumes outside the set resolve to null without any query.
                if (batch.volume !in volumes) {
                    for (ref in batch.refs) {
                        result[ref] = null
                    }
                    continue
                }
                val ids = batch.refs.map { it.id }
                // Unlike scanAll, one failing batch aborts the whole snapshot and discards the
                // batches already resolved.
                when (val tableResult = queryTable(batch.volume, batch.kind, idsSelection(ids))) {
                    is TableResult.Rows -> result.putAll(resolveSnapshotBatch(batch, tableResult.rows))
                    is TableResult.Failed -> if (tableResult.issue.reason == AccessIssueReason.PERMISSION_DENIED) {
                        throw SecurityException(MediaUnavailableException(tableResult.issue).message)
                    } else {
                        throw MediaUnavailableException(tableResult.issue)
                    }
                }
            }
            result
        }

    /**
     * Flow de mudanças sob `MediaStore.AUTHORITY_URI`, incluindo descendentes.
     * Observer desregistrado no cancelamento.
     */
    fun changes(): Flow<Unit> =
        callbackFlow {
            val observer =
                object : ContentObserver(observerHandler) {
                    override fun onChange(selfChange: Boolean) {
                        // The trySend result is ignored: the value is Unit, and conflate keeps at
                        // most one pending signal, so a burst collapses to one emission.
                        trySend(Unit)
                    }

                    override fun onChange(
                        selfChange: Boolean,
                        uri: Uri?,
                    ) {
                        trySend(Unit)
                    }
                }
            // Passing true also notifies for descendant URIs, such as single item URIs under the
            // authority.
            resolver.registerContentObserver(MediaStore.AUTHORITY_URI, true, observer)
            // Unregistering on close keeps the observer from outliving the collector.
            awaitClose { resolver.unregisterContentObserver(observer) }
        }.conflate().flowOn(ioDispatcher)

    // SecurityException vira PERMISSION_DENIED; IllegalArgumentException vira VOLUME_UNAVAILABLE.
    private fun queryTable(
        volume: String,
        kind: MediaKind,
        query: SelectionQuery,
    ): TableResult {
        val bundle = Bundle()
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, query.selection)
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, query.args)
        return try {
            // use closes the cursor even if mapping throws. A null cursor becomes
            // CURSOR_UNAVAILABLE.
            resolver.query(mediaTableUri(volume, kind), projectionFor(kind), bundle, null)
                ?.use { cursor -> readRows(cursor, volume, kind) }
                ?: TableResult.Failed(AccessIssue(volume, kind, AccessIssueReason.CURSOR_UNAVAILABLE))
        } catch (e: SecurityException) {
            TableResult.Failed(AccessIssue(volume, kind, AccessIssueReason.PERMISSION_DENIED))
        } catch (e: IllegalArgumentException) {
            TableResult.Failed(AccessIssue(volume, kind, AccessIssueReason.VOLUME_UNAVAILABLE))
        }
    }

    private fun readRows(
        cursor: Cursor,
        volume: String,
        kind: MediaKind,
    ): TableResult.Rows {
        // One wrapper serves every row and reads the cursor's current position, so a row value is
        // only valid during its map call.
        val row = CursorMediaRow(cursor, kind)
        // Clamped because a negative capacity would make ArrayList throw.
        val rows = ArrayList<MappedRow>(cursor.count.coerceAtLeast(0))
        while (cursor.moveToNext()) {
            rows.add(MediaRowMapper.map(volume, kind, row))
        }
        return TableResult.Rows(rows)
    }

    /** [MediaRow] sobre a linha atual do cursor; colunas ausentes leem como null. */
    class CursorMediaRow(
        private val cursor: Cursor,
        kind: MediaKind,
    ) : MediaRow {
        /**
         * Indexes are resolved once per cursor. -1 marks a column with no name for this kind or
         * absent from the projection.
         */
        private val indexes: Map<MediaColumn, Int> =
            MediaColumn.entries.associateWith { column ->
                columnName(column, kind)?.let { cursor.getColumnIndex(it) } ?: -1
            }

        /**
         * Returns null for both a missing column and SQL NULL, so neither reads as 0.
         */
        override fun long_(column: MediaColumn): Long? {
            val index = indexes[column] ?: -1
            return if (index >= 0 && !cursor.isNull(index)) cursor.getLong(index) else null
        }

        override fun int_(column: MediaColumn): Int? {
            val index = indexes[column] ?: -1
            return if (index >= 0 && !cursor.isNull(index)) cursor.getInt(index) else null
        }

        override fun string(column: MediaColumn): String? {
            val index = indexes[column] ?: -1
            return if (index >= 0 && !cursor.isNull(index)) cursor.getString(index) else null
        }
    }

    private sealed interface TableResult {
        class Failed(
            val issue: AccessIssue,
        ) : TableResult

        class Rows(
            val rows: List<MappedRow>,
        ) : TableResult
    }
}
