package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.OrientationSource
import com.velmevio.mobile.domain.media.StoredOrientation

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

/** Applies [orientation] to [targets] as a manual override. */
private suspend fun applyManualOrientation(
    viewModel: GalleryViewModel,
    targets: List<MediaRef>,
    orientation: Orientation,
) {
    var applied = 0
    var failed = 0
    for (ref in targets) {
        try {
            withContext(viewModel.ioDispatcher) {
                viewModel.orientationStore.setOverride(ref, orientation)
            }
            // Cached only after the store write succeeds, so a failed item keeps its previous
            // value.
            viewModel.resolved[ref] = StoredOrientation(orientation, OrientationSource.MANUAL)
            applied++
        } catch (cancelled: CancellationException) {
            // Rethrown so cancellation ends the loop instead of counting as a failure.
            throw cancelled
        } catch (expected: Exception) {
            failed++
        }
    }
    viewModel.correctionOpen = false
    // Any failure replaces the success notice, which then reports only the failed count.
    viewModel.notice =
        if (failed == 0) {
            GalleryNotice.OverrideApplied(applied)
        } else {
            GalleryNotice.OverrideFailed(failed)
        }
    viewModel.publish()
}
