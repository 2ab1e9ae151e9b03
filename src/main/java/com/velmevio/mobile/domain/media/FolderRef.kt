package com.velmevio.mobile.domain.media

/**
 * Referência canônica de uma pasta de mídia.
 *
 * - [volume]: nome do volume de armazenamento de mídia, p.ex. `external_primary`.
 * - [relativePath]: caminho relativo **normalizado**, sempre terminando em `/` (ou vazio para a
 *   raiz da galeria), p.ex. `DCIM/Camera/`.
 *
 * Use [of] para construir a partir de uma string crua: ela normaliza e rejeita traversal.
 */
data class FolderRef(
    val volume: String,
    val relativePath: String,
) {
    init {
        // The constructor accepts only normalized paths, so "DCIM/Camera" without a trailing slash
        // throws. Use of() for raw input.
        require(relativePath == normalizePath(relativePath)) {
            "relativePath não normalizado: '$relativePath'"
        }
    }

    companion object {
        /** Constrói um [FolderRef] normalizando o caminho (barras finais, `/` interno, sem `.`/`..`). */
        fun of(volume: String, relativePath: String): FolderRef =
            FolderRef(volume, normalizePath(relativePath))

        private fun normalizePath(raw: String): String {
            // Empty segments are dropped, so "\DCIM//Camera" becomes "DCIM/Camera/" and "/"
            // becomes the root "".
            val segments = raw.replace('\\', '/').split('/').filter { it.isNotEmpty() }
            require(segments.none { it == ".." || it == "." }) {
                "caminho relativo inválido: '$raw'"
            }
            val body = segments.joinToString("/")
            return if (body.isEmpty()) "" else "$body/"
        }
    }
}
