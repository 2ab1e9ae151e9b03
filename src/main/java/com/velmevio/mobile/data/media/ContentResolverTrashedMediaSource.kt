/*
 * Lists trashed images and videos on the "external_primary" volume, running one MediaStore query
 * per MediaKind. Each query asks MediaStore for trashed rows only, and each row's IS_TRASHED flag
 * is checked again before it is kept. Rows become TrashedMedia with a MediaRef, clamped size and
 * expiry in milliseconds. The combined list is sorted by expiry, then display name. A null cursor
 * raises MediaStoreQueryException instead of yielding an empty list.
 */
package com.velmevio.mobile.data.media

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.velmevio.mobile.data.organize.MediaStoreQueryException
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.TrashedMedia
import com.velmevio.mobile.domain.media.TrashedMediaSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class ContentResolverTrashedMediaSource(
    private val resolver: ContentResolver,
    private val ioDispatcher: CoroutineDispatcher,
) : TrashedMediaSource {
    override suspend fun list(): List<TrashedMedia> = withContext(ioDispatcher) {
        // Sorted soonest-expiring first. Items with equal expiry, including several clamped to 0,
        // are ordered by display name.
        MediaKind.entries
            .flatMap { kind ->
                coroutineContext.ensureActive()
                queryTrashed(kind)
            }
            .sortedWith(compareBy<TrashedMedia> { it.expiresAtMs }.thenBy { it.displayName })
    }

    private fun queryTrashed(kind: MediaKind): List<TrashedMedia> {
        val uri = mediaTableUri("external_primary", kind)
        val args = Bundle().apply {
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY)
        }

        resolver.query(uri, PROJECTION, args, null).orThrow(uri).use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
            val expiresColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_EXPIRES)
            val trashedColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_TRASHED)
            val itemsFromRows = buildList {
                while (cursor.moveToNext()) {
                    // Rows whose flag is not exactly 1 are skipped even though the query already
                    // asked for trashed rows only.
                    if (cursor.getInt(trashedColumn) != 1) continue
                    // DATE_EXPIRES is in seconds, so 1_700_000_000 becomes 1_700_000_000_000 ms.
                    // Negative sizes or expiries clamp to 0, and a null name becomes "".
                    add(
                        TrashedMedia(
                            ref = MediaRef(
                                volume = "external_primary",
                                kind = kind,
                                id = cursor.getLong(idColumn),
                            ),
                            displayName = cursor.getString(nameColumn).orEmpty(),
                            sizeBytes = cursor.getLong(sizeColumn).coerceAtLeast(0L),
                            expiresAtMs = cursor.getLong(expiresColumn).coerceAtLeast(0L) * 1_000L,
                        ),
                    )
                }
            }

            return itemsFromRows
        }
    }

    private fun Cursor?.orThrow(uri: Uri): Cursor =
        this ?: throw MediaStoreQueryException("MediaStore não devolveu cursor para $uri")

    private companion object {
        // Every column looked up with getColumnIndexOrThrow must be listed here, or the lookup
        // throws IllegalArgumentException.
        val PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_EXPIRES,
            MediaStore.MediaColumns.IS_TRASHED,
        )
    }
}
