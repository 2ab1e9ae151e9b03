package com.velmevio.mobile.domain.media

/** Como a biblioteca agrupa as mídias na grade. */
enum class GroupingMode {
    /** Sem agrupamento. */
    NONE,

    /** Cabeçalho por dia (data efetiva). */
    DATE,

    /** Cabeçalho por estado. */
    STATE,

    /** Agrupa por dia e, dentro de cada dia, por estado. */
    DATE_AND_STATE,
}
