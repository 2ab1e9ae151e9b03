package com.velmevio.mobile.ui.navigation

/**
 * Navigation targets for the organize flow.
 */
object OrganizeRoutes {
    /** Nested-graph prefix for the organize flow. */
    const val GRAPH = "organize"

    /**
     * Each destination begins with the GRAPH prefix, so renaming GRAPH means updating these
     * strings too.
     */
    const val DESTINATION: String = "organize/destination"
    const val PREVIEW: String = "organize/preview"
    const val EXECUTION: String = "organize/execution"

    /** Undo-history viewer. */
    const val HISTORY: String = "history"

    /** Savedstate key marking that the gallery has changed and should be reloaded. */
    const val KEY_GALLERY_STALE: String = "organizeGalleryStale"
}
