package com.velmevio.mobile.connect.ui

/**
 * Navigation route constants for the Desktop-Connect transfer flow.
 */
object ConnectRoutes {
    /** Root graph route. */
    const val GRAPH = "connect_graph"

    /** Desktop selection step. */
    const val SELECT_DESKTOP = "connect/select"

    /** Full list of previously paired desktops. */
    const val PAIRED_DESKTOPS = "connect/paired"

    /** Pre-flight screen for a specific desktop. */
    const val PREPARE = "connect/prepare/{desktopId}"

    /** Active transfer status screen. */
    const val TRANSFER = "connect/transfer"

    /** Results screen after a session completes or fails. */
    const val RESULTS = "connect/results/{sessionId}"

    /** Connection management and transfer history routes. */
    const val MANAGE = "connect/manage"
    /**
     * Covered by the MANAGE comment above. Like TRANSFER it has no argument, so the constant is
     * already the concrete route and needs no builder.
     */
    const val HISTORY = "connect/history"

    /** Builds the concrete prepare route for [desktopId]. */
    fun prepare(desktopId: String) = "connect/prepare/$desktopId"

    /** Builds the concrete results route for [sessionId]. */
    fun results(sessionId: String) = "connect/results/$sessionId"
}
