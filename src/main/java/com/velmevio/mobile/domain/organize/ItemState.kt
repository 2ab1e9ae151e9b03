/*
 * Item lifecycle states, each carrying a display label.
 */
package com.velmevio.mobile.domain.organize

/** Estado de cada item durante a execução. */
enum class ItemState(val label: String) {
    PLANNED("Planejada"),
    AWAITING_AUTHORIZATION("Aguardando autorização"),
    RUNNING("Em execução"),
    COMPLETED("Concluída"),
    SKIPPED("Ignorada"),
    FAILED("Falhou"),
    CANCELLED("Cancelada"),
    ;

    /**
     * Terminal states allow no further transition; summarize reports IN_PROGRESS while any state
     * is non-terminal.
     */
    val isTerminal: Boolean
        get() = this == COMPLETED || this == SKIPPED || this == FAILED || this == CANCELLED
}
