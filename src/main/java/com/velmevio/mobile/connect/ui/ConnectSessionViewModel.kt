package com.velmevio.mobile.connect.ui

import androidx.lifecycle.ViewModel
import com.velmevio.mobile.domain.media.MediaRef
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for the Desktop-Connect transfer flow, holding the source [MediaRef] set of the
 * current session together with the active desktop and session ids.
 */
class ConnectSessionViewModel : ViewModel() {

    /**
     * Starts empty, and empty means no active session.
     */
    private val _selectedRefs = MutableStateFlow<Set<MediaRef>>(emptySet())

    /** The source [MediaRef]s in the currently-active transfer session (empty when idle). */
    val selectedRefs: StateFlow<Set<MediaRef>> = _selectedRefs.asStateFlow()

    /** The desktop the active session is targeting. */
    var activeDesktopId: String? = null

    /** The id of the session currently in progress, or null when none has been set. */
    var activeSessionId: String? = null

    /** Starts a transfer flow for the given source-media [refs]; this populates [selectedRefs]. */
    fun startFlow(refs: Set<MediaRef>) {
        // Replaces the previous selection outright and does not merge into it.
        _selectedRefs.value = refs
    }

    /**
     * Removes the given [deletedRefs] from [selectedRefs] after they have been deleted or moved from
     * the media library.
     */
    fun onItemsDeleted(deletedRefs: Set<MediaRef>) {
        // Refs that are not selected are ignored, so an empty or unrelated set leaves the
        // selection unchanged.
        _selectedRefs.value = _selectedRefs.value - deletedRefs
    }

    /** Clears the selection and active-session bookkeeping. */
    fun clear() {
        // Resets all three fields together, so none of them are left over from the previous
        // session.
        _selectedRefs.value = emptySet()
        activeDesktopId = null
        activeSessionId = null
    }
}
