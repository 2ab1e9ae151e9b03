package com.velmevio.mobile.ui.navigation

import android.os.Bundle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import androidx.navigation.NavType
import com.velmevio.mobile.domain.media.FolderRef

/**
 * Contrato das rotas de navegação das pastas. A Galeria recebe o volume e o
 * caminho relativo de um [FolderRef] como argumentos de rota.
 */
object FolderRoutes {
    const val FOLDERS = "folders"
    /**
     * Galeria. `volume` e `path` compõem o [FolderRef]. `highlight` é a chave
     * opcional de mídia a destacar ao entrar: só vem preenchido quando informado
     * a [gallery]; caso contrário fica `null`.
     */
    const val GALLERY = "gallery?volume={volume}&path={path}&highlight={highlight}"

    /**
     * These names must match the placeholders in GALLERY, since values are read back from the
     * Bundle under them.
     */
    private const val ARG_VOLUME = "volume"
    private const val ARG_PATH = "path"
    private const val ARG_HIGHLIGHT = "highlight"

    /**
     * Caminho relativo RAIZ é a string vazia ([FolderRef.relativePath] = "").
     * Como argumento de rota ela é trocada por este marcador explícito
     * ([pathArg]) e traduzida de volta para `""` em [relativePathFrom].
     */
    const val ROOT_TOKEN = "~root"

    /**
     * volume and path have no default, so both are required; gallery() always supplies them.
     */
    fun galleryArguments(): List<NamedNavArgument> = listOf(
        navArgument(ARG_VOLUME) { type = NavType.StringType },
        navArgument(ARG_PATH) { type = NavType.StringType },
        // Arg opcional: nullable com default null para o NavHost aceitar a rota sem ele.
        navArgument(ARG_HIGHLIGHT) {
            type = NavType.StringType
            nullable = true
            defaultValue = null
        },
    )

    /** @param highlightKey chave da mídia a destacar. `null`/vazio = sem destaque. */
    fun gallery(folder: FolderRef, highlightKey: String? = null): String {
        // Example: volume "primary" at the root gives "gallery?volume=primary&path=~root"; a space
        // in a value becomes %20.
        val base = "gallery" +
            "?$ARG_VOLUME=${encodeArg(folder.volume)}" +
            "&$ARG_PATH=${encodeArg(pathArg(folder.relativePath))}"
        // Sem chave de destaque o parâmetro `highlight` é omitido da URI.
        return if (highlightKey.isNullOrEmpty()) base
        else "$base&$ARG_HIGHLIGHT=${encodeArg(highlightKey)}"
    }

    /** Lê a chave de destaque dos argumentos da rota; null quando ausente/vazia. */
    fun highlightFrom(arguments: Bundle?): String? =
        arguments?.getString(ARG_HIGHLIGHT)?.takeIf { it.isNotEmpty() }

    /** Extrai o [FolderRef] dos argumentos de rota da Galeria, ou null se ausente. */
    fun folderFrom(arguments: Bundle?): FolderRef? =
        folderFrom(arguments?.getString(ARG_VOLUME), arguments?.getString(ARG_PATH))

    /** Monta o [FolderRef] a partir de volume/caminho; null se faltarem ou se [FolderRef.of] falhar. */
    fun folderFrom(volume: String?, path: String?): FolderRef? {
        // An empty path string is still accepted and read as the root.
        if (volume.isNullOrEmpty() || path == null) return null
        // Any exception from FolderRef.of yields null, same as missing arguments.
        return runCatching { FolderRef.of(volume, relativePathFrom(path)) }.getOrNull()
    }

    /** Converte um caminho relativo em argumento de rota estável, inclusive para a raiz. */
    internal fun pathArg(relativePath: String): String = relativePath.ifEmpty { ROOT_TOKEN }

    /** Inverso de [pathArg]. */
    internal fun relativePathFrom(pathArg: String): String =
        if (pathArg == ROOT_TOKEN) "" else pathArg

    /**
     * Codifica um argumento de rota em percent-encoding sobre os bytes UTF-8,
     * mantendo apenas os caracteres não reservados (letras, dígitos, `-`, `.`,
     * `_` e `~`).
     */
    internal fun encodeArg(raw: String): String = buildString(raw.length) {
        raw.toByteArray(Charsets.UTF_8).forEach { byte ->
            val ch = byte.toInt().toChar()
            // Bytes 0x80 and above become negative, so their chars fall outside every range and
            // are escaped.
            val unreserved = ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' ||
                ch == '-' || ch == '.' || ch == '_' || ch == '~'
            if (unreserved) {
                append(ch)
            } else {
                append('%')
                // The 0xF mask drops the sign bits: byte 0xC3 (-61) gives C and 3, written as %C3.
                append(HEX[byte.toInt() shr 4 and 0xF])
                append(HEX[byte.toInt() and 0xF])
            }
        }
    }

    private const val HEX = "0123456789ABCDEF"
}
