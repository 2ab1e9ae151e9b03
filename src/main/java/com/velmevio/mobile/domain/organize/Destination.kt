package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.FolderRef

/**
 * A normalized destination folder on a storage volume.
 *
 * [relativePath] is canonicalized to its non-empty segments joined by `/` with a trailing slash
 * (e.g. `DCIM/Camera/`), so prefix/equality checks are unambiguous. Built only through [of] so an
 * unsafe path can never be represented.
 */
data class Destination private constructor(
    val volume: String,
    val relativePath: String,
) {
    fun toFolderRef(): FolderRef = FolderRef(volume, relativePath)

    companion object {
        fun of(
            volume: String,
            relativePath: String,
        ): DestinationResult {
            // Checked first, so a blank volume is reported even when the path is also invalid.
            if (volume.isBlank()) {
                return DestinationResult.Rejected(DestinationError.Invalid(volume, InvalidReason.BLANK_VOLUME))
            }
            // Backslashes become slashes and empty segments drop, so `/DCIM//Camera\` gives [DCIM,
            // Camera].
            val parts = relativePath.replace('\\', '/').split('/').filter { it.isNotEmpty() }
            if (parts.isEmpty()) {
                return DestinationResult.Rejected(DestinationError.Invalid(relativePath, InvalidReason.EMPTY_PATH))
            }
            // Dot segments are rejected rather than resolved, so a path cannot climb above the
            // volume root.
            if (parts.any { it == ".." || it == "." }) {
                return DestinationResult.Rejected(DestinationError.Invalid(relativePath, InvalidReason.DOT_SEGMENT))
            }
            // Example: [DCIM, Camera] becomes `DCIM/Camera/`.
            val canonical = parts.joinToString("/", postfix = "/")
            return DestinationResult.Ok(Destination(volume, canonical))
        }
    }
}
