package com.velmevio.mobile.data.permissions

/**
 * The pure decision logic behind permission handling: which permissions to request for the running
 * Android version, and how a set of granted permissions maps to a [MediaAccess] level.
 *
 * Splitting the *decision* out of the Android-bound reads ([AndroidMediaPermissions]) lets every
 * version and grant combination be tested as plain functions without a running system.
 */
object MediaPermissions {
    // API level thresholds. Named so the version checks below read as intent, not magic numbers.
    private const val API_TIRAMISU = 33 // first release with granular read-media permissions
    private const val API_UPSIDE_DOWN_CAKE = 34 // first release with Photo Picker partial access

    /**
     * These must equal the platform's permission names exactly; a misspelt name would never be
     * reported as granted and would read as DENIED.
     */
    const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
    const val READ_MEDIA_VISUAL_USER_SELECTED = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"

    /** The manifest permissions the app must request for [sdkInt]. */
    fun requiredPermissions(sdkInt: Int): List<String> = when {
        // <= 32: broad external-storage read.
        sdkInt < API_TIRAMISU -> listOf(READ_EXTERNAL_STORAGE)
        // 33: separate image/video read permissions, no partial-access concept.
        sdkInt < API_UPSIDE_DOWN_CAKE ->
            listOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        // 34+: the split permissions plus the "selected photos" (partial) permission.
        else -> listOf(
            READ_MEDIA_IMAGES,
            READ_MEDIA_VIDEO,
            READ_MEDIA_VISUAL_USER_SELECTED,
        )
    }

    /**
     * Maps the set of manifest [granted] permissions to a [MediaAccess] for [sdkInt]. [granted]
     * holds only permissions that are actually held.
     *
     * On API <33 the single storage permission resolves to FULL or DENIED. From API 33 on, both
     * image and video reads give FULL; any one of them (or, on 34+, the "selected photos"
     * permission) gives PARTIAL; none gives DENIED.
     */
    fun access(sdkInt: Int, granted: Set<String>): MediaAccess {
        // Below 33 only the storage permission counts; any media-read grants in the set are
        // ignored, so PARTIAL is never returned there.
        if (sdkInt < API_TIRAMISU) {
            return if (READ_EXTERNAL_STORAGE in granted) {
                MediaAccess.FULL
            } else {
                MediaAccess.DENIED
            }
        }

        // Both reads are required for FULL. For example, on API 33 holding only READ_MEDIA_IMAGES
        // gives PARTIAL. This check runs before hasAny, so holding all three permissions on 34
        // yields FULL, not PARTIAL.
        val full = READ_MEDIA_IMAGES in granted &&
                READ_MEDIA_VIDEO in granted

        if (full) return MediaAccess.FULL

        // Not fully granted; any remaining grant still counts as partial access.
        val hasAny = READ_MEDIA_IMAGES in granted ||
                READ_MEDIA_VIDEO in granted ||
                (sdkInt >= API_UPSIDE_DOWN_CAKE &&
                    READ_MEDIA_VISUAL_USER_SELECTED in granted)

        // An empty set is DENIED on every level. On API 33 a set holding only the "selected
        // photos" permission is also DENIED, since it counts only from 34.
        return if (hasAny) MediaAccess.PARTIAL else MediaAccess.DENIED
    }
}
