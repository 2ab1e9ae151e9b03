package com.velmevio.mobile.ui.navigation

/** Targets reachable from Settings. */
object SettingsRoutes {
    /** The settings screen. */
    const val SETTINGS: String = "settings"

    /** The trash bin review screen. */
    const val TRASH: String = "settings/trash"

    /** The about screen. */
    const val ABOUT: String = "settings/about"
}
