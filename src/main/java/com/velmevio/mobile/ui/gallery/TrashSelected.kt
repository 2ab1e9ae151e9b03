package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaTrasher
import com.velmevio.mobile.domain.media.TrashOutcome

import java.util.concurrent.CancellationException

/** Envia [targets] para a lixeira da origem e anuncia o resultado. */
suspend fun GalleryViewModel.trashSelected(
    trasher: MediaTrasher,
    targets: Set<MediaRef>,
) {
    val outcome = try {
        trasher.trash(targets)
    } catch (cancellation: CancellationException) {
        // Cancelamento cooperativo não pode ser convertido em erro.
        throw cancellation
    } catch (error: Exception) {
        // Any other exception becomes Failed; a null message falls back to fixed text.
        TrashOutcome.Failed(error.message ?: "erro")
    } finally {
        // Runs on success, failure and cancellation, so the trashing flag never stays set.
        _trashing.value = false
    }
    // Trashed reports the refs the trasher returned, which may differ from targets.
    pendingTrashNotice = when (outcome) {
        is TrashOutcome.Trashed -> GalleryNotice.Trashed(outcome.refs.size)
        is TrashOutcome.Denied -> GalleryNotice.TrashDenied
        is TrashOutcome.Failed -> GalleryNotice.TrashFailed(outcome.message)
    }
    // Refletir a lixeira imediatamente.
    refresh()
}
