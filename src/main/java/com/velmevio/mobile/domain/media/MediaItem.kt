package com.velmevio.mobile.domain.media

import java.util.Locale

/**
 * Um arquivo de mídia (imagem ou vídeo).
 *
 * Campos nulos marcam metadado ausente. A data efetiva segue a cadeia de [effectiveDateMs] (dateTaken →
 * dateModified → dateAdded) e vale 0 quando nenhuma fonte é válida.
 *
 * @property displayName nome do arquivo já com a extensão (ex.: "IMG_0001.jpg").
 */
data class MediaItem(
    val ref: MediaRef,
    val folder: FolderRef,
    val displayName: String,
    val mimeType: String?,
    val sizeBytes: Long,
    val dateAddedMs: Long,
    val dateModifiedMs: Long,
    val dateTakenMs: Long? = null,
    val durationMs: Long? = null,
    val storedWidth: Int? = null,
    val storedHeight: Int? = null,
    val orientation: Orientation? = null,
    val orientationSource: OrientationSource? = null,
) {
    init {
        // Sempre juntos: null/null (sem sinal) ou ambos presentes (valor + origem).
        require((orientation == null) == (orientationSource == null)) {
            "orientation e orientationSource devem estar ambos presentes ou ambos ausentes"
        }
    }
    /** Extensão em minúsculas (sem o ponto), derivada do [displayName]; vazia se não houver ponto após o primeiro caractere. */
    val extension: String
        get() {
            val dot = displayName.lastIndexOf('.')
            // A dot at index 0 (".nomedia") or no dot gives ""; "clip.MP4" gives "mp4", "a.tar.gz"
            // gives "gz".
            return if (dot > 0) displayName.substring(dot + 1).lowercase(Locale.ROOT) else ""
        }

    /**
     * Data efetiva para agrupar: a primeira fonte válida (> 0) da cadeia, já em milissegundos epoch,
     * ou 0 quando não há nenhuma.
     */
    val effectiveDateMs: Long
        get() {
            val taken = dateTakenMs
            // A taken date of 0 or below counts as missing, like null, and falls through to the
            // next source.
            if (taken != null && taken > 0L) return taken
            if (dateModifiedMs > 0L) return dateModifiedMs
            if (dateAddedMs > 0L) return dateAddedMs
            return 0L
        }

    /**
     * Must test the same sources in the same order as effectiveDateMs, or the reported source
     * would not match the date actually used.
     */
    val dateSource: DateSource
        get() =
            when {
                (dateTakenMs ?: 0L) > 0L -> DateSource.TAKEN
                dateModifiedMs > 0L -> DateSource.MODIFIED
                dateAddedMs > 0L -> DateSource.ADDED
                else -> DateSource.NONE
            }

    val hasValidDate: Boolean get() = effectiveDateMs > 0L
}
