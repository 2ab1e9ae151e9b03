/*
 * Builds MediaStore content URIs: mediaTableUri picks the image or video table of a volume, and
 * mediaItemUri appends the ref's id to that table URI.
 */
package com.velmevio.mobile.data.media

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef

/**
 * URIs reconstruídos a partir de `(volume, kind, id)`.
 */
fun mediaTableUri(
    volume: String,
    kind: MediaKind,
): Uri =
    when (kind) {
        MediaKind.IMAGE -> MediaStore.Images.Media.getContentUri(volume)
        MediaKind.VIDEO -> MediaStore.Video.Media.getContentUri(volume)
    }

fun mediaItemUri(ref: MediaRef): Uri = ContentUris.withAppendedId(mediaTableUri(ref.volume, ref.kind), ref.id)

/**
 * The rename avoids a JVM clash, since this extension and the function above would both compile to
 * a static mediaItemUri(MediaRef).
 */
@JvmName("mediaItemUriOf")
fun MediaRef.mediaItemUri(): Uri = mediaItemUri(this)
