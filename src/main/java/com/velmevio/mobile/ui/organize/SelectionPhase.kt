package com.velmevio.mobile.ui.organize

enum class SelectionPhase {
    /** The selection is still being resolved. */
    RESOLVING,

    /** The selection is ready. */
    READY,

    FAILED,
}
