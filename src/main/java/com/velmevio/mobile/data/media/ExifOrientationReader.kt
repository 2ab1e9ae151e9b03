/*
 * Reads the orientation of a MediaItem on the injected dispatcher, choosing by its kind. Photos
 * combine the EXIF orientation tag with bounds decoded from a second stream. Videos use the
 * retriever's width, height and rotation. Both paths pass their raw values to OrientationReadings,
 * and read only keeps the orientation from that reading. Unlike the video metadata extractor,
 * failures propagate to the caller.
 */
package com.velmevio.mobile.data.media

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.OrientationReader
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ExifOrientationReader(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher,
) : OrientationReader, OrientationMetadataReader {
    override suspend fun read(item: MediaItem): Orientation = readDetailed(item).orientation

    override suspend fun readDetailed(item: MediaItem): OrientationReading = withContext(ioDispatcher) {
        val uri = item.ref.mediaItemUri()
        // The when is an expression over the enum, so adding a MediaKind fails to compile until it
        // is handled here.
        when (item.ref.kind) {
            MediaKind.IMAGE -> readPhoto(uri)
            MediaKind.VIDEO -> readVideo(uri)
        }
    }

    internal fun readPhoto(uri: Uri): OrientationReading {
        val resolver = context.contentResolver
        // The stream is opened twice because reading EXIF consumes it, and decoding needs a fresh
        // stream from the start. A missing tag reads as ORIENTATION_UNDEFINED.
        val exifOrientation = resolver.openInputStream(uri).orThrow(uri).use { input ->
            ExifInterface(input).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED,
            )
        }
        // With inJustDecodeBounds only the dimensions are filled in and no bitmap is allocated. A
        // failed decode leaves them non-positive, which takeIf turns into null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).orThrow(uri).use { input ->
            BitmapFactory.decodeStream(input, null, bounds)
        }

        return OrientationReadings.fromPhoto(
            width = bounds.outWidth.takeIf { it > 0 },
            height = bounds.outHeight.takeIf { it > 0 },
            exifTag = exifOrientation,
        )
    }

    /**
     * Retriever exceptions are not caught here and reach the caller; release still runs.
     * Unparsable metadata values become null.
     */
    internal fun readVideo(uri: Uri): OrientationReading {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            return OrientationReadings.fromVideo(
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull(),
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull(),
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?.toIntOrNull(),
            )
        } finally {
            retriever.release()
        }
    }

    /**
     * openInputStream can return null; this turns that into an IOException so both photo reads
     * fail the same way.
     */
    private fun InputStream?.orThrow(uri: Uri): InputStream =
        this ?: throw IOException("stream indisponível para $uri")
}
