/*
 * Ends a Compose disposable effect by detaching a lifecycle observer and stopping any video held
 * in shared state.
 */
package com.velmevio.mobile.ui.gallery

import android.widget.VideoView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class VideoPlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val videoViewRef: MutableState<VideoView?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer gets no further lifecycle events once the effect is disposed.
        lifecycleOwner.lifecycle.removeObserver(observer)
        val view = videoViewRef.value
        // If no view was ever stored, nothing is stopped.
        view?.stopPlayback()
    }
}
