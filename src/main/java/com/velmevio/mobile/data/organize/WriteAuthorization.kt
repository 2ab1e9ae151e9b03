package com.velmevio.mobile.data.organize

/**
 * Tamanho padrão de bloco usado para dividir uma escrita grande.
 */
const val MAX_WRITE_REQUEST_REFS: Int = 150

/**
 * Divide [refs] em blocos de no máximo [size] elementos, na ordem recebida.
 *
 * Invariantes:
 * - concatenar os blocos reproduz a lista original, sem duplicar nem omitir;
 * - o último bloco pode ser menor;
 * - entrada vazia → lista vazia.
 */
internal fun <T> chunkForWriteRequests(
    refs: List<T>,
    size: Int = MAX_WRITE_REQUEST_REFS,
): List<List<T>> {
    // This rejects sizes of zero or less. For example, 301 refs at size 150 give chunks of 150,
    // 150 and 1.
    require(size > 0) { "tamanho do bloco deve ser positivo" }
    return refs.chunked(size)
}
