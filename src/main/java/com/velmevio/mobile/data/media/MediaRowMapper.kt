package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef

/**
 * Mapeia um cursor da MediaStore no modelo, usando SOMENTE colunas semânticas.
 * Puro (depende só de [MediaRow]), então testa na JVM sem Android.
 *
 * [MediaItem.dateTakenMs] só com valor real (> 0); `DATE_ADDED`/`DATE_MODIFIED`
 * vêm em segundos e viram millis.
 */
object MediaRowMapper {
    /** Segundos da MediaStore para millis. */
    private const val MILLIS_PER_SECOND = 1000L

    fun map(
        volume: String,
        kind: MediaKind,
        row: MediaRow,
    ): MappedRow {
        // A missing id makes the row Invalid, which fails its whole snapshot batch.
        val id = row.long_(MediaColumn.ID) ?: return MappedRow.Invalid

        // RELATIVE_PATH inválido descarta a linha em vez de mapeá-la para uma
        // pasta fantasma.
        val folder = runCatching { FolderRef.of(volume, row.string(MediaColumn.RELATIVE_PATH).orEmpty()) }
            .getOrNull() ?: return MappedRow.Invalid

        // DURATION é opcional mesmo em vídeo (o provider pode devolver vazio);
        // só é lida em vídeo. Negativo é inválido, não duração.
        val durationMs = if (kind == MediaKind.VIDEO) {
            // Zero is kept as a duration, but -1 becomes null.
            row.long_(MediaColumn.DURATION)?.takeIf { it >= 0 }
        } else {
            // Images never read DURATION, because the image projection lacks that column.
            null
        }

        // A missing or negative size becomes 0, and missing added or modified dates become 0 ms. A
        // DATE_TAKEN of 0 or less becomes null. Example: DATE_ADDED 90 gives 90000.
        return MappedRow.Valid(
            MediaItem(
                ref = MediaRef(volume = volume, kind = kind, id = id),
                folder = folder,
                displayName = row.string(MediaColumn.DISPLAY_NAME).orEmpty(),
                mimeType = row.string(MediaColumn.MIME_TYPE),
                sizeBytes = row.long_(MediaColumn.SIZE)?.coerceAtLeast(0L) ?: 0L,
                dateAddedMs = (row.long_(MediaColumn.DATE_ADDED) ?: 0L) * MILLIS_PER_SECOND,
                dateModifiedMs = (row.long_(MediaColumn.DATE_MODIFIED) ?: 0L) * MILLIS_PER_SECOND,
                dateTakenMs = row.long_(MediaColumn.DATE_TAKEN)?.takeIf { it > 0 },
                durationMs = durationMs,
                storedWidth = row.int_(MediaColumn.WIDTH),
                storedHeight = row.int_(MediaColumn.HEIGHT),
            ),
        )
    }

    /** Conveniência: devolve o item ou null (linha inválida). */
    fun toMediaItem(volume: String, kind: MediaKind, row: MediaRow): MediaItem? =
        (map(volume, kind, row) as? MappedRow.Valid)?.item
}
