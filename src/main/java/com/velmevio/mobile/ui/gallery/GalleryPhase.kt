package com.velmevio.mobile.ui.gallery

/** Ciclo de vida do estado da galeria. Permite `when` exaustivo sem `else`. */
enum class GalleryPhase {
    /**
     * A new phase breaks every exhaustive when until it is handled.
     */
    LOADING,
    READY,
    EMPTY,
    ERROR,
}
