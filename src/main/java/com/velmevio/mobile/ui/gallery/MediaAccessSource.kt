package com.velmevio.mobile.ui.gallery

/**
 * Media access for the gallery: the current access state and the permission set to request.
 */
interface MediaAccessSource {
    /**
     * Query on each use; the user can change permissions outside the app.
     */
    fun current(): MediaAccess

    fun permissionsToRequest(): Array<String>
}
