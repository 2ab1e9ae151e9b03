package com.velmevio.mobile.domain.media

/** Helpers puros para exibir a localização amigável de um item. */
object MediaStoragePath {
    const val INTERNAL_VOLUME = "external_primary"
    const val INTERNAL_LABEL = "Armazenamento interno"

    /** Separador mostrado entre os componentes da localização. */
    const val SEPARATOR = " › "

    /**
     * Caminho amigável de publicação:
     * 'Armazenamento interno › DCIM/100FSHOT/A.mp4'. O separador
     * 'volume:' não é exibido. Volumes externos (SD) podem resolver
     * para um rótulo amigável via [volumeLabelResolver].
     */
    fun formatDisplayPath(
        volume: String,
        relativePath: String,
        displayName: String,
        volumeLabelResolver: ((String) -> String?)? = null,
    ): String {
        val label = when {
            // The internal volume matches regardless of case and always shows the fixed label.
            volume.equals(INTERNAL_VOLUME, ignoreCase = true) -> INTERNAL_LABEL
            // External volumes the resolver can't name fall back to the raw volume string.
            volumeLabelResolver != null -> volumeLabelResolver(volume) ?: volume
            else -> volume
        }
        // Leading slashes are dropped but nothing is inserted before the name, so the folder must
        // end in '/': "DCIM/100FSHOT/" + "A.mp4".
        val folder = relativePath.trim().trimStart('/')
        val path = if (folder.isNotEmpty()) "$folder$displayName" else displayName
        return "$label$SEPARATOR$path"
    }

    fun formatDisplayPath(
        item: MediaItem,
        volumeLabelResolver: ((String) -> String?)? = null,
    ): String = formatDisplayPath(
        volume = item.folder.volume,
        relativePath = item.folder.relativePath,
        displayName = item.displayName,
        volumeLabelResolver = volumeLabelResolver,
    )
}
