package com.velmevio.mobile.ui.organize

import androidx.lifecycle.ViewModel
import com.velmevio.mobile.domain.media.MediaRef

/**
 * Host-scoped state for one organize session: the picked-selection handoff
 * ([startFlow]) and the [OperationGate].
 */
class OrganizeSessionViewModel : ViewModel() {
    /**
     * Stays empty until startFlow runs, so an earlier read returns an empty selection.
     */
    private var pending: Set<MediaRef> = emptySet()

    /** The one-operation rule, shared by every preparation on this host. */
    val gate = OperationGate()

    /** Stores a copy of the picked selection. */
    fun startFlow(selection: Set<MediaRef>) { pending = selection.toSet() }

    /**
     * Returns the copy made in startFlow, so later changes to the caller's set never show here.
     */
    fun pendingSelection(): Set<MediaRef> = pending
}
