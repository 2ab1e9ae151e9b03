package com.velmevio.mobile.data.organize

import android.content.ContentResolver
import android.provider.MediaStore
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.AuthorizationResult

/**
 * Real [WriteRequestPort]: raise the system consent dialog via
 * [MediaStore.createWriteRequest] and resolve it through the shared launcher.
 */
class ActivityWriteRequestPort(
    private val resolver: ContentResolver,
    private val launcher: ActivityResultWriteLauncher,
) : WriteRequestPort {

    override suspend fun request(refs: List<MediaRef>): AuthorizationResult {
        val uris = refs.map { it.mediaItemUri() }
        // One user consent grants this app write access to every listed item, rather than one
        // prompt per item.
        val intentSender = MediaStore.createWriteRequest(resolver, uris).intentSender
        return launcher.launch(intentSender)
    }
}
