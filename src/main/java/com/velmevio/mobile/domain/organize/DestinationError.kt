package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaKind

/** Why a destination could not be created. */
sealed interface DestinationError {
    /** The volume is not among the [supported] ones. */
    data class UnsupportedVolume(
        val volume: String,
        val supported: Set<String>,
    ) : DestinationError

    /** The destination is not allowed for [kind]; [allowedTopLevel] lists the permitted top-level folders. */
    data class NotAllowed(
        val kind: MediaKind,
        val allowedTopLevel: Set<String>,
    ) : DestinationError

    /** The volume or path is malformed (blank volume, empty path, or `.`/`..` segments). */
    data class Invalid(
        val raw: String,
        val reason: InvalidReason,
    ) : DestinationError
}
