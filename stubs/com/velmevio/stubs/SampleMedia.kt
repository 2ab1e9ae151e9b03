// Stands in for the phone's camera roll and for the video decoder behind MediaMetadataRetriever: writes a few photos
// and videos at start (JPEGs made with javax.imageio, EXIF orientation and GPS tags written with ExifInterface; the
// videos' bytes are only a header) and registers them in the MediaStore stand-in; each video's width, height,
// rotation, duration, frame rate, place and a frame go to Robolectric's ShadowMediaMetadataRetriever.
package com.velmevio.stubs

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

object SampleMedia {
    class Video(val durationMs: Long, val rotation: Int, val fps: Float, val iso6709: String? = null)

    /**
     * One item. Photos: [exifOrientation] (an ExifInterface.ORIENTATION_* value) and [gps] are written as EXIF tags.
     * [takenSec] null leaves datetaken empty; date_added and date_modified are [addedSec].
     */
    class Sample(
        val relativePath: String,
        val name: String,
        val width: Int,
        val height: Int,
        val takenSec: Long?,
        val addedSec: Long,
        val exifOrientation: Int? = null,
        val gps: Pair<Double, Double>? = null,
        val video: Video? = null,
    )

    val SAMPLES = listOf(
        Sample("DCIM/Camera/", "IMG_20240310_091500.jpg", 320, 240, 1710072900, 1710072960, ExifInterface.ORIENTATION_NORMAL, -23.5489 to -46.6388),
        Sample("DCIM/Camera/", "IMG_20240311_143000.jpg", 240, 320, 1710178200, 1710178260, gps = -22.9519 to -43.2105),
        Sample("DCIM/Camera/", "IMG_20240312_180500.jpg", 320, 240, 1710277500, 1710277560, ExifInterface.ORIENTATION_ROTATE_90, 38.7139 to -9.1335),
        Sample("DCIM/Camera/", "VID_20240312_120000.mp4", 1920, 1080, 1710255600, 1710255660, video = Video(5_000, 90, 30f, "-23.5614-046.6559/")),
        Sample("Pictures/WhatsApp/", "IMG-20240313-WA0001.jpg", 240, 320, 1710327600, 1710327660),
        Sample("Pictures/WhatsApp/", "IMG-20240314-WA0002.jpg", 320, 240, 1710463200, 1710463260, ExifInterface.ORIENTATION_ROTATE_180),
        Sample("Pictures/WhatsApp/", "VID-20240314-WA0003.mp4", 640, 360, 1710464400, 1710464460, video = Video(3_000, 0, 24f)),
        Sample("Download/", "paisagem.jpg", 320, 240, null, 1710507600),
    )

    /** Writes and registers every sample; returns their item URIs in [SAMPLES] order. */
    fun write(context: Context, store: MediaStoreStandIn): List<Uri> = SAMPLES.map { add(context, store, it) }

    /** Writes one item's file, adds its row and, for a video, its metadata; returns its item URI. */
    fun add(context: Context, store: MediaStoreStandIn, sample: Sample): Uri {
        val file = store.fileOf(sample.relativePath, sample.name)
        file.parentFile!!.mkdirs()
        if (sample.video == null) writeJpeg(file, sample) else file.writeBytes(VIDEO_HEADER + ByteArray(2048))
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, sample.name)
            put(MediaStore.MediaColumns.MIME_TYPE, if (sample.video == null) "image/jpeg" else "video/mp4")
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.DATE_TAKEN, sample.takenSec?.times(1000))
            put(MediaStore.MediaColumns.DATE_ADDED, sample.addedSec)
            put(MediaStore.MediaColumns.DATE_MODIFIED, sample.addedSec)
            put(MediaStore.MediaColumns.WIDTH, sample.width)
            put(MediaStore.MediaColumns.HEIGHT, sample.height)
            put(MediaStore.MediaColumns.RELATIVE_PATH, sample.relativePath)
            put(MediaStore.MediaColumns.ORIENTATION, sample.video?.rotation ?: degrees(sample.exifOrientation))
            put(MediaStore.MediaColumns.DURATION, sample.video?.durationMs)
        }
        val table = if (sample.video == null) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val uri = store.insert(table, values)
        sample.video?.let { registerVideo(context, uri, sample, it) }
        return uri
    }

    private fun writeJpeg(file: File, sample: Sample) {
        val image = BufferedImage(sample.width, sample.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until sample.height) for (x in 0 until sample.width) image.setRGB(x, y, (x * 255 / sample.width shl 16) or (y * 255 / sample.height shl 8) or 0x60)
        check(ImageIO.write(image, "jpg", file)) { "no JPEG writer" }
        if (sample.exifOrientation == null && sample.gps == null) return
        ExifInterface(file.absolutePath).apply {
            sample.exifOrientation?.let { setAttribute(ExifInterface.TAG_ORIENTATION, it.toString()) }
            sample.gps?.let { (lat, lon) -> setLatLong(lat, lon) }
            saveAttributes()
        }
    }

    private fun degrees(exifOrientation: Int?) = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }

    /** What MediaMetadataRetriever and MediaExtractor (an H.264 track) read for the video at [uri], with and without requireOriginal. */
    private fun registerVideo(context: Context, uri: Uri, sample: Sample, video: Video) {
        val keys = mapOf(
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to sample.width.toString(),
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to sample.height.toString(),
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to video.rotation.toString(),
            MediaMetadataRetriever.METADATA_KEY_DURATION to video.durationMs.toString(),
            MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE to video.fps.toString(),
            MediaMetadataRetriever.METADATA_KEY_MIMETYPE to "video/mp4",
            MediaMetadataRetriever.METADATA_KEY_LOCATION to video.iso6709,
        )
        val frame = Bitmap.createBitmap(sample.width / 10, sample.height / 10, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3A6EA5.toInt()) }
        for (source in listOf(uri, MediaStore.setRequireOriginal(uri))) {
            val dataSource = DataSource.toDataSource(context, source)
            keys.forEach { (key, value) -> if (value != null) ShadowMediaMetadataRetriever.addMetadata(dataSource, key, value) }
            ShadowMediaMetadataRetriever.addFrame(dataSource, 0L, frame)
            ShadowMediaExtractor.addTrack(dataSource, MediaFormat.createVideoFormat("video/avc", sample.width, sample.height), ByteArray(0))
        }
    }

    private val VIDEO_HEADER = byteArrayOf(0, 0, 0, 0x18) + "ftypmp42".toByteArray() + byteArrayOf(0, 0, 0, 0) + "isommp42".toByteArray()
}
