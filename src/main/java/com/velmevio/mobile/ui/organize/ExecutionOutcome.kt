package com.velmevio.mobile.ui.organize

/** Final classification of an execution run. */
enum class ExecutionOutcome {
    ALL_DONE,
    PARTIAL,
    CANCELLED,
    INTERRUPTED,
    NOTHING_MOVED,
    /**
     * Authorization outcomes are kept apart from execution CANCELLED and INTERRUPTED.
     */
    AUTHORIZATION_DENIED,
    AUTHORIZATION_CANCELLED,
    AUTHORIZATION_FAILED,
    NEEDS_VERIFICATION,
}
