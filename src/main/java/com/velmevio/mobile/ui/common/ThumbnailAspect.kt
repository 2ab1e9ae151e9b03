/*
 * Computes width/height ratios for thumbnail tiles in two ways. One is coarse and uses orientation
 * alone. The other is finer, uses stored pixel sizes, and falls back to the coarse one when the
 * sizes are unusable. Orientation still sets the direction, so portrait stays below 1 and
 * landscape above 1 whatever order width and height were stored in.
 */
package com.velmevio.mobile.ui.common

import com.velmevio.mobile.domain.media.Orientation
import kotlin.math.max
import kotlin.math.min

/**
 * Width/height ratio for a thumbnail from its orientation bucket alone: 3:4 for portrait,
 * 4:3 for landscape, square otherwise.
 */
fun thumbnailAspectRatio(orientation: Orientation?): Float = when (orientation) {
    Orientation.PORTRAIT -> 3f / 4f
    Orientation.LANDSCAPE -> 4f / 3f
    Orientation.SQUARE, Orientation.UNKNOWN, null -> 1f
}

/** Clamp bounds for the ratio computed from stored pixel dimensions. */
private const val MIN_RATIO = 0.5f

private const val MAX_RATIO = 2f

/**
 * Width/height ratio for a thumbnail tile, preferring the stored pixel dimensions over the
 * coarse portrait/landscape bucket. Square, unknown or missing orientation still gives `1f`.
 *
 * Falls back to [thumbnailAspectRatio] when either dimension is missing or not positive.
 */
fun thumbnailAspectRatio(
    orientation: Orientation?,
    storedWidth: Int?,
    storedHeight: Int?,
): Float {
    // Zero or negative sizes count as missing, which also keeps the divisions below from dividing
    // by zero.
    val w = storedWidth?.takeIf { it > 0 }
    val h = storedHeight?.takeIf { it > 0 }
    if (w == null || h == null) return thumbnailAspectRatio(orientation)
    val longSide = max(w, h).toFloat()
    val shortSide = min(w, h).toFloat()
    return when (orientation) {
        null, Orientation.SQUARE, Orientation.UNKNOWN -> 1f
        // Example: 1080×1920 gives 0.5625, while 1000×3000 gives 0.333 and is clamped up to 0.5.
        Orientation.PORTRAIT -> (shortSide / longSide).coerceIn(MIN_RATIO, MAX_RATIO)
        // Example: 4000×1000 gives 4, which is clamped down to 2.
        Orientation.LANDSCAPE -> (longSide / shortSide).coerceIn(MIN_RATIO, MAX_RATIO)
    }
}
