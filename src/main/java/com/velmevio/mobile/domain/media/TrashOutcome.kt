package com.velmevio.mobile.domain.media

/** Result of moving items to the trash. */
sealed interface TrashOutcome {
    /** [refs] were trashed. */
    data class Trashed(val refs: Set<MediaRef>) : TrashOutcome

    /** The request was denied; nothing was trashed. */
    data object Denied : TrashOutcome

    /**
     * Trashing could not complete; [message] describes the error.
     */
    data class Failed(val message: String) : TrashOutcome
}
