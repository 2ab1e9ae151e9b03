/*
 * Adds bytes to the running confirmed total, publishes it with speed and ETA into the
 * coordinator's progress state, then stores the file's progress as Receiving through connectDao;
 * totalBytesConfirmedSoFar is only read here, so the caller advances it.
 */
package com.velmevio.mobile.connect.transfer

import com.velmevio.mobile.data.db.ConnectFileEntity
import kotlin.jvm.internal.Ref

internal suspend fun TransferCoordinator.updateUploadProgress(
    totalBytesConfirmedSoFar: Ref.LongRef,
    lastSpeedCalcTime: Ref.LongRef,
    bytesAtLastCalc: Ref.LongRef,
    totalExpectedBytes: Long,
    sessionId: String,
    fileEntity: ConnectFileEntity,
    bytes: Long
) {
    val confirmedSoFar = totalBytesConfirmedSoFar.element + bytes
    val now = System.currentTimeMillis()
    val elapsed = now - lastSpeedCalcTime.element

    // Between recalculations the previous speed and ETA are republished unchanged.
    var speed = _progressState.value.bytesPerSecond
    var eta: Long? = _progressState.value.estimatedTimeRemainingSeconds

    // Speed and ETA are recalculated at most once per second
    if (elapsed >= 1_000L) {
        val bytesDelta = confirmedSoFar - bytesAtLastCalc.element
        // Example: 2,000,000 bytes over 2,000 ms gives 1,000,000 bytes per second.
        speed = if (elapsed > 0) (bytesDelta * 1_000L / elapsed) else 0L
        lastSpeedCalcTime.element = now
        bytesAtLastCalc.element = confirmedSoFar
        if (speed > 0) {
            // Whole seconds left: 5,000,000 remaining bytes at 1,000,000 per second gives 5; zero
            // speed keeps the old ETA.
            eta = (totalExpectedBytes - confirmedSoFar).coerceAtLeast(0) / speed
        }
    }

    _progressState.value = _progressState.value.copy(
        confirmedBytes = confirmedSoFar,
        bytesPerSecond = speed,
        estimatedTimeRemainingSeconds = eta
    )
    connectDao.updateFileProgress(
        sessionId = sessionId,
        fileId = fileEntity.fileId,
        confirmedOffset = bytes,
        transferState = "Receiving",
        updatedAtUtcMs = now
    )
}
