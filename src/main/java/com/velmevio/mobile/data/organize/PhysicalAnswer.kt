package com.velmevio.mobile.data.organize

/**
 * Resposta da sonda pelo nome físico de um arquivo.
 */
enum class PhysicalAnswer {
    PRESENT,
    UNKNOWN,
    NOT_SEEN,
    NOT_APPLICABLE,
}
