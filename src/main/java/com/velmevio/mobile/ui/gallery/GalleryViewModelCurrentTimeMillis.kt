/*
 * Singleton function returning epoch milliseconds, usable wherever a () -> Long clock is expected.
 */
package com.velmevio.mobile.ui.gallery

/** Wall clock ([System.currentTimeMillis]). */
private object GalleryViewModelCurrentTimeMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
