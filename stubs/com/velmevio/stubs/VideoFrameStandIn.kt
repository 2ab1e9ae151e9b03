// Stands in for the scaled frame of the video decoder behind MediaMetadataRetriever (Robolectric's
// ShadowMediaMetadataRetriever has no getScaledFrameAtTime with BitmapParams, the form Coil's VideoFrameDecoder calls
// on API 30+ for a pixel-sized image): it answers the frame SampleMedia added for that time; Coil scales it.
package com.velmevio.stubs

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@Implements(MediaMetadataRetriever::class)
class VideoFrameStandIn : ShadowMediaMetadataRetriever() {

    @Implementation(minSdk = 30)
    protected fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int, params: MediaMetadataRetriever.BitmapParams): Bitmap? =
        getFrameAtTime(timeUs, option)
}
