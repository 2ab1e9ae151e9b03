package com.velmevio.mobile.ui.organize

/** Discrete lifecycle of the visible execution task. */
enum class ExecutionPhase {
    /** The execution is in progress. */
    RUNNING,

    /** The execution reached its end. */
    FINISHED,

    /** The execution itself failed. */
    FAILED,
}
