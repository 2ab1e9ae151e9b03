package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * O histórico não pôde ser gravado depois de o movimento já ter ocorrido.
 */
class HistoryWriteFailedAfterMove(val ref: MediaRef, val intendedState: ItemState, cause: Throwable) :
    RuntimeException("histórico não gravado após movimento (ref=$ref, estado=$intendedState)", cause)
