package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * Read access to the committed plan for the execution task view.
 */
interface ExecutionPlanSource {
    /** The committed plan, or null when none has been committed. */
    fun committed(): CommittedPlan?

    /** The display names of the media items, keyed by reference. */
    fun displayNames(): Map<MediaRef, String>

    /** Discard the committed plan and reopen planning. */
    fun restartPlanning()
}
