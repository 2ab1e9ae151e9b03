package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * Resultado de um movimento de item.
 */
sealed interface MoveOutcome {
    /** Movimento verificado; [newRef] é o destino. */
    data class Verified(val newRef: MediaRef) : MoveOutcome

    /** Movimento falhou pelo motivo dado. */
    data class Failed(val reason: FailureReason, val message: String) : MoveOutcome
}
