package com.velmevio.mobile.domain.media

/** Read-only source for items currently in the trash. */
fun interface TrashedMediaSource {
    /**
     * Returns the items in the trash at the time of the call.
     */
    suspend fun list(): List<TrashedMedia>
}
