package com.velmevio.mobile.data.organize

import android.content.ContentResolver
import android.provider.MediaStore
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult

/**
 * Real [DeleteRequestPort]: raise the system consent dialog via
 * [MediaStore.createDeleteRequest] and resolve it through the shared launcher.
 */
class ActivityDeleteRequestPort(
    private val resolver: ContentResolver,
    private val launcher: ActivityResultWriteLauncher,
) : DeleteRequestPort {

    override suspend fun request(refs: List<MediaRef>): AuthorizationResult {
        // Refs become content URIs because the MediaStore request APIs take URIs.
        val uris = refs.map { it.mediaItemUri() }
        // After consent the listed items are deleted permanently, not trashed. One system dialog
        // covers every URI in the list.
        val intentSender = MediaStore.createDeleteRequest(resolver, uris).intentSender
        return launcher.launch(intentSender)
    }
}
