package com.velmevio.mobile.domain.media

/** Fonte usada para derivar o dia de um item. */
enum class DateSource {
    /** Data de captura. */
    TAKEN,

    /** Data de modificação. */
    MODIFIED,

    /** Data de inclusão. */
    ADDED,

    /** Nenhuma data disponível. */
    NONE,
}
