/*
 * Sealed set of one-off gallery messages, so a `when` over them needs no `else`. Every case except
 * TrashDenied carries an item count or error text.
 */
package com.velmevio.mobile.ui.gallery

/** Avisos pontuais da galeria. */
sealed interface GalleryNotice {
    data class SelectionPruned(val count: Int) : GalleryNotice

    data class Trashed(val count: Int) : GalleryNotice

    data object TrashDenied : GalleryNotice

    data class TrashFailed(val message: String) : GalleryNotice

    data class OverrideApplied(val count: Int) : GalleryNotice

    data class OverrideCleared(val count: Int) : GalleryNotice

    data class OverrideFailed(val count: Int) : GalleryNotice
}
