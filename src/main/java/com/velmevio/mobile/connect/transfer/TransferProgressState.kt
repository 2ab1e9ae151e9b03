/*
 * Immutable snapshot of one transfer's progress, defaulting to empty and zero values, from which
 * progressFraction derives the displayed share.
 */
package com.velmevio.mobile.connect.transfer

data class TransferProgressState(
    val sessionId: String = "",
    val desktopName: String = "",
    val totalFiles: Int = 0,
    val completedFiles: Int = 0,
    val currentFileIndex: Int = 0,
    val currentFileName: String = "",
    val totalBytes: Long = 0L,
    val confirmedBytes: Long = 0L,
    val bytesPerSecond: Long = 0L,
    val estimatedTimeRemainingSeconds: Long? = null,
    val isPaused: Boolean = false,
    val isCompleted: Boolean = false,
    val isCancelled: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Confirmed over total bytes, clamped to 0..1: 50 of 200 gives 0.25, and a zero total gives 0
     * without dividing.
     */
    val progressFraction: Float
        get() = if (totalBytes > 0) (confirmedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f) else 0f
}
