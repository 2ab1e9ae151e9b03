package com.velmevio.mobile.domain.media

/**
 * Overrides are keyed by reference, while cached and save take the full item.
 */
interface OrientationStore {
    /** Orientação guardada para o item, ou `null` se não houver. */
    suspend fun cached(item: MediaItem): StoredOrientation?
    suspend fun save(item: MediaItem, orientation: Orientation)

    /** Correção MANUAL do usuário. */
    suspend fun setOverride(ref: MediaRef, orientation: Orientation)

    /** "Reverter": remove a correção manual. */
    suspend fun clearOverride(ref: MediaRef)
}
