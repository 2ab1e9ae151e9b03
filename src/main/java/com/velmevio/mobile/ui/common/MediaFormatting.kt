/*
 * Renders byte counts and millisecond durations as short display strings. Sizes use the pt-BR
 * decimal comma, while durations use Locale.ROOT digits.
 */
package com.velmevio.mobile.ui.common

import java.util.Locale

/** Portuguese-Brazil number formatting. */
private val PT_BR: Locale = Locale.forLanguageTag("pt-BR")

/**
 * File-size formatting in 1024 steps (KB, MB, GB, TB), using the pt-BR decimal separator.
 */
fun formatBytes(bytes: Long): String {
    // Negative sizes are shown as 0 B.
    val b = bytes.coerceAtLeast(0)
    if (b < 1024) return "$b B"
    val units = arrayOf("KB", "MB", "GB", "TB")
    var value = b.toDouble() / 1024.0
    var i = 0
    // Scaling stops at TB, so anything larger prints a value above 1024 TB. Example: 1,572,864
    // bytes → 1536 KB → 1.5 MB, printed as 1,5 MB.
    while (value >= 1024.0 && i < units.lastIndex) {
        value /= 1024.0
        i++
    }
    return String.format(PT_BR, "%.1f %s", value, units[i])
}

/**
 * `H:MM:SS` when the clip is at least an hour long, `M:SS` otherwise (e.g. `14:07`,
 * `2:05:44`).
 */
fun formatDuration(durationMs: Long): String {
    // Negative durations count as zero, and integer division drops the sub-second remainder.
    val totalSeconds = durationMs.coerceAtLeast(0) / 1_000
    val hours = totalSeconds / 3_600
    val minutes = totalSeconds % 3_600 / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        "%d:%02d:%02d".format(Locale.ROOT, hours, minutes, seconds)
    } else {
        "%d:%02d".format(Locale.ROOT, minutes, seconds)
    }
}
