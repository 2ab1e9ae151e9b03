package com.velmevio.mobile.data.permissions

import com.velmevio.mobile.ui.gallery.MediaAccessSource
import com.velmevio.mobile.ui.gallery.MediaAccess as UiMediaAccess

/** Maps the data-layer [MediaAccess] onto the gallery UI's own access type. */
fun MediaAccess.toUiAccess(): UiMediaAccess =
    when (this) {
        // FULL is renamed GRANTED here. With no else branch, a new data-layer value won't compile
        // until it is mapped.
        MediaAccess.FULL -> UiMediaAccess.GRANTED
        MediaAccess.PARTIAL -> UiMediaAccess.PARTIAL
        MediaAccess.DENIED -> UiMediaAccess.DENIED
    }

/**
 * The permission-backed implementation of the gallery's [MediaAccessSource].
 *
 * It is a thin adapter: [current] re-reads the live grant and translates it to the UI's enum, and
 * [permissionsToRequest] forwards the exact manifest list to ask for. The real decision logic
 * lives in [AndroidMediaPermissions]; this class only bridges two type systems.
 *
 * The secondary constructor takes the Android-bound [AndroidMediaPermissions]. The primary
 * constructor takes the two reads as plain lambdas so they can be supplied without a `Context`.
 */
class PermissionMediaAccessSource(
    private val currentAccess: () -> MediaAccess,
    private val requestedPermissions: () -> List<String>,
) : MediaAccessSource {

    /**
     * The references are bound to this instance, so each call re-reads the live grant rather than
     * a value captured at construction.
     */
    constructor(permissions: AndroidMediaPermissions) : this(
        currentAccess = permissions::currentAccess,
        requestedPermissions = permissions::permissionsToRequest,
    )

    override fun current(): UiMediaAccess = currentAccess().toUiAccess()

    /**
     * toTypedArray builds a new array on each call.
     */
    override fun permissionsToRequest(): Array<String> = requestedPermissions().toTypedArray()
}
