/*
 * Builds the app-wide AppContainer lazily and installs a singleton Coil image loader that can
 * decode video frames.
 */
package com.velmevio.mobile

import android.app.Application
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.video.VideoFrameDecoder

class VelmeVioApp : Application() {

    /**
     * Built on first read, such as from MainActivity.onCreate, not during Application.onCreate.
     */
    val container: AppContainer by lazy { AppContainer(this) }

    override fun onCreate() {
        super.onCreate()
        // Singleton Coil image loader that can also decode video frames.
        SingletonImageLoader.setSafe { context ->
            ImageLoader.Builder(context)
                .components {
                    add(VideoFrameDecoder.Factory())
                }
                .build()
        }
    }
}
