/*
 * Reads the GPS position of a photo or video from the MediaStore and returns it as a GeoReading,
 * running on the IO dispatcher. read checks the access callback once, requests the original
 * content only when it returns true, then picks the photo or video path by media kind. It passes
 * the same flag on to GeoReadings. An IOException while reading a photo, or an
 * IllegalArgumentException while setting a video source, gives Unreadable.
 */
package com.velmevio.mobile.data.location

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.location.GeoReading
import com.velmevio.mobile.domain.location.GeoReadings
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream

/**
 * Lê o GPS do item por meio do MediaStore. Com o acesso concedido, pede o original via
 * `requireOriginal`. A foto usa `ExifInterface` e o vídeo o `MediaMetadataRetriever` com
 * `METADATA_KEY_LOCATION` ISO 6709. Falhas de leitura viram `Unreadable`.
 */
class AndroidGeoMetadataReader(
    private val context: Context,
    private val accessGranted: () -> Boolean,
    private val ioDispatcher: CoroutineDispatcher,
) : GeoMetadataReader {

    override suspend fun read(item: MediaItem): GeoReading = withContext(ioDispatcher) {
        val granted = accessGranted()
        // Without the original, Android may strip location data from the returned content.
        val uri = mediaItemUri(item.ref).let { base ->
            if (granted) MediaStore.setRequireOriginal(base) else base
        }
        when (item.ref.kind) {
            MediaKind.IMAGE -> readPhoto(uri, granted)
            MediaKind.VIDEO -> readVideo(uri, granted)
        }
    }

    private fun readPhoto(uri: Uri, granted: Boolean): GeoReading = try {
        openStream(uri).use { stream ->
            val latLong = ExifInterface(stream).latLong
            // latLong is null when the EXIF has no GPS tags, and that null is handed to
            // fromLatLong.
            GeoReadings.fromLatLong(latLong, granted)
        }
    } catch (e: IOException) {
        GeoReading.Unreadable
    }

    private fun readVideo(uri: Uri, granted: Boolean): GeoReading {
        val retriever = MediaMetadataRetriever()
        return try {
            // The early return inside this inner try still runs the outer finally, so the
            // retriever is released on every path.
            try {
                retriever.setDataSource(context, uri)
            } catch (e: IllegalArgumentException) {
                return GeoReading.Unreadable
            }
            val iso =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION)
            GeoReadings.fromIso6709(iso, granted)
        } finally {
            retriever.release()
        }
    }

    /**
     * A null stream throws IllegalStateException, which readPhoto does not catch, so it reaches
     * the caller of read instead of becoming Unreadable.
     */
    private fun openStream(uri: Uri): InputStream =
        context.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("stream indisponível para $uri")
}
