/*
 * The full-screen viewer of one item: a photo through Coil, a video through android.widget.VideoView
 * (paused with the screen, stopped by VideoPlayerDisposable). Its icons are the hoisted lambdas of
 * ComposableSingletonsGalleryViewerKt.kt.
 */
package com.velmevio.mobile.ui.gallery

import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil3.compose.AsyncImage
import com.velmevio.mobile.R
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.ui.common.openVideoInSystemPlayer

/** Shows [item] full screen; [onInfo] opens its details page, back or [onClose] leaves. */
@Composable
fun GalleryViewer(item: MediaItem, onClose: () -> Unit, onInfo: () -> Unit) {
    // The context is needed only to open the external video player.
    val context = LocalContext.current
    val isVideo = item.ref.kind == MediaKind.VIDEO
    // Keyed on the item, so the missing-player message clears when another item is shown.
    var noPlayer by remember(item.ref) { mutableStateOf(false) }
    // Back closes the viewer the same way as the back icon does.
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (isVideo) {
            VideoPlayer(item)
        } else {
            // Photos are scaled to fit inside the screen without cropping, on the black
            // background.
            AsyncImage(
                model = mediaItemUri(item.ref),
                contentDescription = item.displayName,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The bar is drawn over the media and padded below the status bar.
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onClose, content = ComposableSingletonsGalleryViewerKt.backIcon)
            Text(
                item.displayName,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            if (isVideo) {
                // openVideoInSystemPlayer reports success as a Boolean. A false result sets
                // noPlayer, which shows the message below; a later success clears it.
                IconButton(
                    onClick = { noPlayer = !openVideoInSystemPlayer(context, item.ref, item.mimeType) },
                    content = ComposableSingletonsGalleryViewerKt.openExternalIcon,
                )
            }
            IconButton(onClick = onInfo, content = ComposableSingletonsGalleryViewerKt.infoIcon)
        }
        // The message sits at the bottom, above the navigation bar.
        if (noPlayer) {
            Text(
                stringResource(R.string.viewer_no_player),
                color = Color.White,
                modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(24.dp),
            )
        }
    }
}

/** The video in a VideoView, started when prepared, with a play/pause toggle. */
@Composable
private fun VideoPlayer(item: MediaItem) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The VideoView is held in state so the lifecycle observer and the play button can reach it
    // after the factory creates it.
    val videoViewRef = remember(item.ref) { mutableStateOf<VideoView?>(null) }
    // Playback starts on, and playing is reset for each new item.
    var playing by remember(item.ref) { mutableStateOf(true) }
    var failed by remember(item.ref) { mutableStateOf(false) }
    // The effect is keyed on the lifecycle owner and the item, so the observer is swapped when
    // either changes. VideoPlayerDisposable supplies the result the effect must return.
    DisposableEffect(lifecycleOwner, item.ref) {
        // Playback pauses with the screen and stays paused until the user resumes it.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                // Nothing is paused if the view has not been created yet.
                videoViewRef.value?.pause()
                // Clearing playing keeps the prepared listener from starting playback by itself
                // later.
                playing = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        VideoPlayerDisposable(lifecycleOwner, observer, videoViewRef)
    }
    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { ctx ->
                VideoView(ctx).apply {
                    // playing is read when preparing finishes. So if the screen paused before the
                    // video was ready, it stays paused.
                    setOnPreparedListener { if (playing) start() }
                    // After completion the button shows play again, and a tap restarts through
                    // start().
                    setOnCompletionListener { playing = false }
                    // Returning true marks the error as handled, so the completion listener is not
                    // called for it.
                    setOnErrorListener { _, _, _ ->
                        failed = true
                        true
                    }
                    setVideoURI(mediaItemUri(item.ref))
                    // The reference is stored only after the URI is set, so the button never acts
                    // on a view without a source.
                    videoViewRef.value = this
                }
            },
            modifier = Modifier.align(Alignment.Center),
        )
        if (failed) {
            Text(
                stringResource(R.string.viewer_error_video),
                color = Color.White,
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
            )
        }
        // Taps before the view exists do nothing, and playing is flipped only after the view is
        // told to pause or start.
        IconButton(
            onClick = {
                val view = videoViewRef.value
                if (view != null) {
                    if (playing) view.pause() else view.start()
                    playing = !playing
                }
            },
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(16.dp),
        ) {
            // The icon and its description both follow playing: pause while playing, play
            // otherwise.
            Icon(
                if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = stringResource(if (playing) R.string.viewer_pause else R.string.viewer_play),
                tint = Color.White,
            )
        }
    }
}
