package com.velmevio.mobile.ui.organize

/** Where the preview is in its build. */
enum class PreviewPhase {
    /**
     * Exactly one phase holds at a time. READY and FAILED are separate outcomes of the same build.
     */
    BUILDING,
    READY,
    FAILED,
}
