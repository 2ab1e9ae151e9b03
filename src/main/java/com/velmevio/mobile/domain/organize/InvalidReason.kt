package com.velmevio.mobile.domain.organize

/** Motivo pelo qual um caminho é estruturalmente rejeitado. */
enum class InvalidReason {
    BLANK_VOLUME,

    EMPTY_PATH,

    DOT_SEGMENT,
}
