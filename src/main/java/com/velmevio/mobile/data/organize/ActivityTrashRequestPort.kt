package com.velmevio.mobile.data.organize

import android.content.ContentResolver
import android.provider.MediaStore
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult

/**
 * Real [TrashRequestPort]: raise the system consent dialog via
 * [MediaStore.createTrashRequest] and resolve it through the shared launcher.
 */
class ActivityTrashRequestPort(
    private val resolver: ContentResolver,
    private val launcher: ActivityResultWriteLauncher,
) : TrashRequestPort {

    override suspend fun request(refs: List<MediaRef>): AuthorizationResult {
        val uris = refs.map { it.mediaItemUri() }
        // The true flag moves items into the trash rather than restoring them. One dialog covers
        // every URI in the list.
        val intentSender = MediaStore.createTrashRequest(resolver, uris, true).intentSender
        return launcher.launch(intentSender)
    }
}
