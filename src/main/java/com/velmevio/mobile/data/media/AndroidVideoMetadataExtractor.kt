/*
 * Reads technical metadata for a video Uri on the injected dispatcher. MediaMetadataRetriever
 * supplies frame rate, size, rotation and duration. A separate MediaExtractor pass over the track
 * formats supplies the codec, which is turned into a readable label. Both native objects are
 * released in finally blocks. Any failure while opening the source yields null rather than an
 * exception.
 */
package com.velmevio.mobile.data.media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class AndroidVideoMetadataExtractor(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher,
) : VideoMetadataExtractor {
    override suspend fun extract(uri: Uri): VideoTechnicalMetadata? = withContext(ioDispatcher) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            // An unparsable or non-positive capture frame rate becomes null. A codec lookup
            // failure only nulls codec, because readVideoCodecMime catches its own exceptions.
            VideoTechnicalMetadata(
                frameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
                    ?.toFloatOrNull()
                    ?.takeIf { it > 0f },
                codec = readVideoCodecMime(uri)?.formatCodec(),
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull(),
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull(),
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?.toIntOrNull(),
                durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull(),
            )
        } catch (_: Exception) {
            null
        } finally {
            // release itself may throw; swallowing it keeps an exception in finally from replacing
            // the value already produced.
            try {
                retriever.release()
            } catch (_: Exception) {
                Unit
            }
        }
    }

    /**
     * Reads the MIME type of the first video track, or null when it cannot be read.
     */
    private fun readVideoCodecMime(uri: Uri): String? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(context, uri, null)
            (0 until extractor.trackCount)
                .mapNotNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME) }
                .firstOrNull { it.startsWith("video/") }
        } catch (_: Exception) {
            null
        } finally {
            extractor.release()
        }
    }

    /**
     * Maps a MIME string to a label by substring, case-insensitively, in this order; for example
     * "video/avc" gives "H.264 / AVC" and "video/hevc" gives "H.265 / HEVC". Unmatched values such
     * as "video/x-vnd.on2.vp8" are returned unchanged, and a blank string gives null.
     */
    private fun String.formatCodec(): String? = when {
        isBlank() -> null
        contains("avc", ignoreCase = true) || contains("h264", ignoreCase = true) -> "H.264 / AVC"
        contains("hevc", ignoreCase = true) || contains("h265", ignoreCase = true) -> "H.265 / HEVC"
        contains("vp9", ignoreCase = true) -> "VP9"
        contains("av01", ignoreCase = true) || contains("av1", ignoreCase = true) -> "AV1"
        contains("mp4v", ignoreCase = true) -> "MPEG-4"
        else -> this
    }
}
