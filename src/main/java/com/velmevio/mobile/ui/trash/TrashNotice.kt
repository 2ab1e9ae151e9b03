package com.velmevio.mobile.ui.trash

/**
 * The outcome of the last empty action, kept so the screen can show it until it is cleared.
 */
sealed interface TrashNotice {
    /** The empty action finished; [count] is the number of items it reported. */
    data class Emptied(val count: Int) : TrashNotice

    /** Checking the trash again after the action failed. */
    data object RecheckFailed : TrashNotice

    /** The request to empty the trash was denied. */
    data object Denied : TrashNotice

    /** There was nothing left in the trash to empty. */
    data object NothingLeft : TrashNotice

    /** The empty action failed with [message]. */
    data class Failed(val message: String) : TrashNotice
}
