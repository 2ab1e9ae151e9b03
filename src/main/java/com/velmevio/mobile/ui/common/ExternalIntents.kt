/*
 * Launches other apps' screens: a view intent for a stored video, and this app's settings page.
 * Both build an intent and call startActivity. A missing handler becomes a false return instead of
 * a thrown exception, so callers can show a fallback.
 */
package com.velmevio.mobile.ui.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.velmevio.mobile.domain.media.MediaRef

/**
 * Opens the video behind [ref] in the system's default player. Grants read access to the
 * `content://` URI via the `FLAG_GRANT_READ_URI_PERMISSION` flag. Returns `false` when no
 * app on the device can handle a video view intent.
 */
fun openVideoInSystemPlayer(context: Context, ref: MediaRef, mimeType: String?): Boolean {
    // MediaUri.of supplies the URI, so the ref's kind picks the images or video collection; a null
    // mime type widens to any video type.
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(Uri.parse(MediaUri.of(ref)), mimeType ?: "video/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return try {
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}

/**
 * Opens this app's own "App info" settings screen. Returns `false` if no settings activity
 * is resolvable.
 */
fun openAppSettings(context: Context): Boolean {
    // The package-scheme URI carries this app's package name, which tells the settings screen
    // which app to show.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null),
    )
    return try {
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}
