package com.velmevio.mobile.data.organize

import android.provider.MediaStore
import com.velmevio.mobile.data.media.SelectionQuery
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef

/** Acesso ao MediaStore. */
interface MediaStoreGateway {

    /** Itens do caminho relativo informado. */
    suspend fun folderEntries(volume: String, relativePath: String): List<FolderEntry>

    /**
     * Busca por nome de exibição na pasta informada.
     */
    suspend fun namedEntries(
        volume: String,
        relativePath: String,
        displayNames: Set<String>,
    ): List<FolderEntry>

    /**
     * Atualiza pasta e nome de um item.
     */
    suspend fun updateLocation(ref: MediaRef, relativePath: String, displayName: String?): Int

    /**
     * Resolve a referência para o item atual, ou null se o item não existe mais.
     */
    suspend fun findItem(ref: MediaRef): MediaItem?
}

/** Quantidade de nomes por consulta. */
internal const val NAME_LOOKUP_BATCH = 100

/**
 * Escapa `%`, `_` e a própria barra para uma literal usável após `LIKE … ESCAPE '\'`
 * — a cláusula declara a barra como escape abaixo.
 */
internal fun likeLiteral(value: String): String =
    buildString {
        for (char in value) {
            // The backslash is escaped as well, because the clause declares it the escape
            // character; "a_b" becomes "a\_b".
            if (char == '%' || char == '\\' || char == '_') {
                append('\\')
            }
            append(char)
        }
    }

/**
 * Seletor por pasta. Casa o caminho relativo por LIKE, com a pasta escapada como literal.
 */
internal fun folderSelection(relativePath: String): SelectionQuery =
    SelectionQuery(
        selection = "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ? ESCAPE '\\'",
        args = arrayOf(likeLiteral(relativePath)),
    )

internal fun isAsciiOnly(value: String): Boolean = value.all { it.code < 0x80 }

/**
 * Seletores para a checagem de colisão.
 *
 * Quando a pasta é ASCII, cada seletor inclui o LIKE de pasta. Os nomes entram em lotes de
 * [NAME_LOOKUP_BATCH], cada lote como um OR de LIKEs por nome. Se algum nome não for ASCII, não há
 * lotes de nomes: fica só o seletor de pasta, e o casamento dos nomes é feito fora daqui. Sem pasta
 * ASCII nem lotes de nomes, o seletor é `null`.
 */
internal fun nameLookupQueries(relativePath: String, names: Collection<String>): List<SelectionQuery?> {
    // With no names, chunked would return no lists, so the result would be empty.
    require(names.isNotEmpty()) { "nenhum nome a consultar" }
    val pathScoped = isAsciiOnly(relativePath)
    // Um chunk null significa "só o seletor de pasta".
    val nameChunks: List<List<String>?> =
        if (names.any { !isAsciiOnly(it) }) {
            // A single non-ASCII name drops every name batch. The result then holds one
            // folder-only selector, or null if the folder isn't ASCII either.
            listOf(null)
        } else {
            // For example, 250 names give three selectors, holding 100, 100 and 50 names.
            names.toList().chunked(NAME_LOOKUP_BATCH)
        }
    return nameChunks.map { chunk ->
        // Cláusulas e argumentos em listas paralelas.
        val clauses = mutableListOf<String>()
        val arguments = mutableListOf<String>()
        if (pathScoped) {
            clauses += "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ? ESCAPE '\\'"
            arguments += likeLiteral(relativePath)
        }
        if (chunk != null) {
            // The parentheses keep the OR group bound as one term of the AND with the folder
            // clause.
            clauses += chunk.joinToString(" OR ", prefix = "(", postfix = ")") {
                "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? ESCAPE '\\'"
            }
            // The folder argument comes first, matching the order of the placeholders.
            arguments += chunk.map(::likeLiteral)
        }
        if (clauses.isEmpty()) {
            null
        } else {
            SelectionQuery(clauses.joinToString(" AND "), arguments.toTypedArray())
        }
    }
}

/** Tipo de mídia do banco. Outros tipos (áudio etc.) não interessam à organização — `null` os deixa de fora. */
internal fun kindOfMediaType(mediaType: Int): MediaKind? =
    when (mediaType) {
        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> MediaKind.IMAGE
        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> MediaKind.VIDEO
        else -> null
    }

/**
 * Se a entrada está NESTA pasta. Compara o caminho inteiro sem distinguir caixa, nunca por `startsWith`:
 * `Movies/App` é prefixo de string de `Movies/Appraisal/…`, mas é outra pasta.
 */
internal fun isSameFolder(entryPath: String, folder: String): Boolean =
    entryPath.lowercase() == folder.lowercase()

/** Compara dois nomes sem distinguir caixa. */
internal fun isSameName(a: String, b: String): Boolean = a.lowercase() == b.lowercase()

/**
 * Entradas da pasta, re-filtradas pelo caminho linha a linha. Não deduplica por nome.
 */
internal fun entriesIn(entries: Collection<FolderEntry>, folder: String): List<FolderEntry> =
    entries.filter { isSameFolder(it.relativePath, folder) }
