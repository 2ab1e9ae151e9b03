package com.velmevio.mobile.data.media

import android.provider.MediaStore
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaFolder
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef

/**
 * Agregação de pastas: total, amostra de capa e data recente SEM hierarquia de
 * árvore — o diretório É o agrupamento.
 *
 * A amostra de capa pega os mais recentes por (data desc, tipo asc, id desc).
 */
fun aggregateFolders(items: Collection<MediaItem>): List<MediaFolder> =
    items.groupBy { it.folder }.map { (folder, group) ->
        val newestFirst = group.sortedWith(
            compareByDescending<MediaItem> { it.effectiveDateMs }
                .thenBy { it.ref.kind.ordinal }
                .thenByDescending { it.ref.id },
        )
        // groupBy never produces an empty group, so first() cannot throw. A negative newest date
        // is reported as 0.
        MediaFolder(
            folder = folder,
            imageCount = group.count { it.ref.kind == MediaKind.IMAGE },
            videoCount = group.count { it.ref.kind == MediaKind.VIDEO },
            totalBytes = group.sumOf { it.sizeBytes },
            previews = newestFirst.take(COVER_SAMPLE_SIZE).map { it.ref },
            latestDateMs = newestFirst.first().effectiveDateMs.coerceAtLeast(0L),
        )
    }.sortedWith(compareBy({ it.folder.volume }, { it.folder.relativePath }))

private const val COVER_SAMPLE_SIZE = 4

/**
 * Itens de uma pasta. [recursive] inclui subpastas do mesmo volume, pelo
 * prefixo do caminho relativo.
 */
fun selectFolderItems(
    items: Collection<MediaItem>,
    folder: FolderRef,
    recursive: Boolean,
): List<MediaItem> = items.filter { item ->
    if (recursive) {
        // A path starts with itself, so the folder's own items are included too.
        item.folder.volume == folder.volume &&
            item.folder.relativePath.startsWith(folder.relativePath)
    } else {
        item.folder == folder
    }
}

/**
 * Seleção que JAMAIS traz item pendente ou na lixeira.
 */
fun liveSelection(): SelectionQuery = SelectionQuery(
    selection = "${MediaStore.MediaColumns.IS_PENDING} = ? AND " +
        "${MediaStore.MediaColumns.IS_TRASHED} = ?",
    args = arrayOf("0", "0"),
)

/**
 * Seleção por lote finito de refs, somada à [liveSelection].
 */
fun idsSelection(ids: List<Long>): SelectionQuery {
    // An empty IN () list is not valid SQL, so an empty batch fails here.
    require(ids.isNotEmpty()) { "ids não pode ser vazio" }
    val live = liveSelection()
    // There is one bind placeholder per id, and ids never enter the SQL text. Example: three ids
    // give "?,?,?".
    val placeholders = ids.joinToString(",") { "?" }
    // Args follow clause order: the ids first, then liveSelection's two zeros. Three ids make five
    // args.
    return SelectionQuery(
        selection = "${MediaStore.MediaColumns._ID} IN ($placeholders) AND ${live.selection}",
        args = (ids.map { it.toString() } + live.args).toTypedArray(),
    )
}

/**
 * Projeção derivada das colunas semânticas que existem para este [kind].
 * DURATION só existe na projeção de vídeo.
 */
fun projectionFor(kind: MediaKind): Array<String> =
    MediaColumn.entries
        .mapNotNull { column -> columnName(column, kind) }
        .toTypedArray()

/**
 * ÚNICO ponto que conhece o nome da coluna da MediaStore. Tudo acima fala só
 * [MediaColumn]. [kind] decide quais colunas existem em cada tabela.
 */
fun columnName(column: MediaColumn, kind: MediaKind): String? = when (column) {
    MediaColumn.ID -> MediaStore.MediaColumns._ID
    MediaColumn.DISPLAY_NAME -> MediaStore.MediaColumns.DISPLAY_NAME
    MediaColumn.MIME_TYPE -> MediaStore.MediaColumns.MIME_TYPE
    MediaColumn.SIZE -> MediaStore.MediaColumns.SIZE
    MediaColumn.DATE_TAKEN -> MediaStore.MediaColumns.DATE_TAKEN
    MediaColumn.DATE_ADDED -> MediaStore.MediaColumns.DATE_ADDED
    MediaColumn.DATE_MODIFIED -> MediaStore.MediaColumns.DATE_MODIFIED
    MediaColumn.WIDTH -> MediaStore.MediaColumns.WIDTH
    MediaColumn.HEIGHT -> MediaStore.MediaColumns.HEIGHT
    MediaColumn.RELATIVE_PATH -> MediaStore.MediaColumns.RELATIVE_PATH
    // Inexistente na tabela de imagem.
    MediaColumn.DURATION ->
        if (kind == MediaKind.VIDEO) MediaStore.Video.VideoColumns.DURATION else null
}

/** Ordem global estável da exibição. */
val DEFAULT_MEDIA_ORDER: Comparator<MediaItem> =
    compareByDescending<MediaItem> { it.effectiveDateMs }
        .thenBy { it.ref.volume }
        .thenBy { it.ref.kind }
        .thenBy { it.ref.id }

/**
 * A batch query binds up to 400 ids plus the two liveSelection args, 402 in all.
 */
const val SNAPSHOT_CHUNK = 400

/**
 * Fatia a snapshot em lotes de no máximo [chunkSize] refs, agrupados por
 * volume e tipo.
 */
fun snapshotBatches(
    refs: Collection<MediaRef>,
    chunkSize: Int = SNAPSHOT_CHUNK,
): List<SnapshotBatch> {
    require(chunkSize > 0) { "chunkSize deve ser positivo" }
    // A batch never mixes volume or kind. Example: 900 refs of one pair give batches of 400, 400
    // and 100.
    return refs.groupBy { it.volume to it.kind }.flatMap { (key, group) ->
        group.chunked(chunkSize).map { chunk -> SnapshotBatch(key.first, key.second, chunk) }
    }
}

/**
 * Resolve um lote contra o resultado da releitura:
 *   - ref encontrado   — item novo no lugar;
 *   - ref ausente      — null;
 *   - linha inválida   — a leitura do lote inteiro falha.
 */
fun resolveSnapshotBatch(
    batch: SnapshotBatch,
    rows: List<MappedRow>,
): Map<MediaRef, MediaItem?> {
    // Any invalid row fails the batch, even when every other row is valid.
    rows.firstOrNull { it is MappedRow.Invalid }?.let {
        // Linha corrompida é erro do lote inteiro: não existe replace parcial.
        throw MediaUnavailableException(
            AccessIssue(batch.volume, batch.kind, AccessIssueReason.INVALID_ROW),
        )
    }
    // Rows are keyed by id alone, and a duplicate id keeps the last row.
    val byId = rows.filterIsInstance<MappedRow.Valid>()
        .associateBy { it.item.ref.id }
    // Keys are exactly batch.refs. A ref with no row maps to null, and duplicate refs collapse to
    // one key.
    return batch.refs.associateWith { ref -> byId[ref.id]?.item }
}
