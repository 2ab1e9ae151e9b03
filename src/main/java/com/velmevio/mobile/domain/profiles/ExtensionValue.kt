/*
 * Builds a normalized file-extension condition value and reports bad input as Rejected instead of
 * throwing.
 */
package com.velmevio.mobile.domain.profiles

/** Extensão: sem ponto inicial, minúscula, sem espaços/separadores. */
data class ExtensionValue private constructor(val extension: String) : ConditionValue {
    companion object {
        /** Barras, `*`, `?`, `.` interno ou espaço invalidam. */
        private const val FORBIDDEN = "/\\*?. "
        fun of(raw: String): ModelResult<ExtensionValue> {
            // Only one leading dot is stripped after trimming, so " .PNG " becomes "png" while
            // "..JPG" keeps ".jpg" and fails the dot check.
            val cleaned = raw.trim().removePrefix(".").lowercase()
            if (cleaned.isEmpty()) return ModelResult.Rejected(ModelError.InvalidExtension(raw))
            // isWhitespace also catches tabs and other blanks beyond the literal space.
            if (cleaned.any { it.isWhitespace() || it in FORBIDDEN }) {
                return ModelResult.Rejected(ModelError.InvalidExtension(raw))
            }
            return ModelResult.Ok(ExtensionValue(cleaned))
        }
    }
}
