package com.velmevio.mobile.data.media

import android.net.Uri

/**
 * Reads [VideoTechnicalMetadata] from the video at a given [Uri].
 */
interface VideoMetadataExtractor {
    /**
     * Values that are unknown come back as null fields of the result.
     */
    suspend fun extract(uri: Uri): VideoTechnicalMetadata?
}
