package com.velmevio.mobile.domain.profiles

/** Severidade de um problema do modelo do perfil. */
enum class IssueSeverity {
    /**
     * ERROR is declared first, so by ordinal it sorts before WARNING.
     */
    ERROR,
    WARNING,
}
