/*
 * Defines the four bottom-navigation tabs, each pairing a route string with an icon and a label
 * resource, and maps a route string back to the tab that owns it.
 */
package com.velmevio.mobile.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector
import com.velmevio.mobile.R

/** The top-level bottom-navigation destinations. */
enum class TopLevelTab(
    val route: String,
    val icon: ImageVector,
    @StringRes val labelRes: Int,
) {
    FOLDERS("folders", Icons.Filled.Folder, R.string.nav_folders),
    PROFILES(ProfileRoutes.LIST, Icons.Filled.Tune, R.string.nav_profiles),
    HISTORY(OrganizeRoutes.HISTORY, Icons.Filled.History, R.string.nav_history),
    SETTINGS(SettingsRoutes.SETTINGS, Icons.Filled.Settings, R.string.nav_settings),
    ;

    companion object {
        /**
         * Matches exact route strings only, so a nested route such as "settings/trash", a route
         * carrying query arguments, or a null route all yield null.
         */
        fun forRoute(route: String?): TopLevelTab? = entries.firstOrNull { it.route == route }
    }
}
