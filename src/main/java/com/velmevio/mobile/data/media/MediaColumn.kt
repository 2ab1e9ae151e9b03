package com.velmevio.mobile.data.media

/**
 * Coluna por nome SEMÂNTICO. É a costura que impede espalhar nome de coluna da
 * MediaStore (`_id`, `datetaken`, …) pelo resto do app: se um nome mudar,
 * muda UMA linha de [columnName], não o mapper.
 */
enum class MediaColumn {
    /**
     * Declaration order is projection column order, because projectionFor walks the entries in
     * sequence.
     */
    ID,
    DISPLAY_NAME,
    MIME_TYPE,
    SIZE,
    DATE_TAKEN,
    DATE_ADDED,
    DATE_MODIFIED,
    WIDTH,
    HEIGHT,
    RELATIVE_PATH,

    /** Só vídeo; some da projeção de imagem. */
    DURATION,
}
