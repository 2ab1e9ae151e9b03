package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaRef

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

/** Removes the manual correction for [targets], restoring each item's known orientation. */
private suspend fun clearManualOrientation(
    viewModel: GalleryViewModel,
    targets: List<MediaRef>,
) {
    var failed = 0
    val succeeded = ArrayList<MediaRef>(targets.size)
    for (ref in targets) {
        try {
            withContext(viewModel.ioDispatcher) {
                viewModel.orientationStore.clearOverride(ref)
            }
            succeeded += ref
        } catch (cancelled: CancellationException) {
            // Rethrown so cancellation ends the loop instead of counting as a failure.
            throw cancelled
        } catch (expected: Exception) {
            failed++
        }
    }
    // Skips the detection pass when no override was cleared.
    if (succeeded.isNotEmpty()) {
        val affected = succeeded.toSet()
        val items = viewModel.items.filter { it.ref in affected }
        // One detection call covers every cleared item rather than one per item.
        val detected = withContext(viewModel.ioDispatcher) { viewModel.orientations.known(items) }
        for (ref in succeeded) {
            // Removed first, so an item with no detected orientation keeps no cached entry.
            viewModel.resolved.remove(ref)
            detected[ref]?.let { viewModel.resolved[ref] = it }
        }
    }
    viewModel.correctionOpen = false
    viewModel.notice =
        if (failed == 0) {
            GalleryNotice.OverrideCleared(succeeded.size)
        } else {
            GalleryNotice.OverrideFailed(failed)
        }
    // Force the reads to restart on the next publish.
    viewModel.restartReadsOnPublish = true
    viewModel.publish()
}
