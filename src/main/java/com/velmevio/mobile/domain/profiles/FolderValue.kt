/*
 * Checks a volume and relative path before wrapping them in a FolderRef condition value.
 */
package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.FolderRef

/** Pasta: normaliza barras, ignora segmentos vazios, rejeita volume em branco e segmentos `.` ou `..`. */
data class FolderValue private constructor(val folder: FolderRef) : ConditionValue {
    companion object {
        fun of(volume: String, relativePath: String): ModelResult<FolderValue> {
            // Backslashes become slashes and empty segments are dropped, so "a\b//" yields the
            // segments a and b.
            val parts = relativePath.replace('\\', '/').split('/').filter { it.isNotEmpty() }
            if (volume.isBlank() || parts.any { it == "." || it == ".." }) {
                return ModelResult.Rejected(ModelError.InvalidFolder(relativePath))
            }
            // Only the checks use the normalized segments; FolderRef.of receives the unmodified
            // relativePath.
            return ModelResult.Ok(FolderValue(FolderRef.of(volume, relativePath)))
        }
    }
}
