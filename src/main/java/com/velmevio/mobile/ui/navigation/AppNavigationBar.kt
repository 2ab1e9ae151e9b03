/*
 * Renders the bottom bar statelessly: the caller owns the selected tab and must feed the chosen
 * value back as current after onSelect, or the highlight stays on the old tab.
 */
package com.velmevio.mobile.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Bottom Navigation M3 com um item para cada [TopLevelTab]. Tocar na aba atual
 * não dispara [onSelect].
 */
@Composable
fun AppNavigationBar(current: TopLevelTab, onSelect: (TopLevelTab) -> Unit) {
    // The container and item colors all come from MaterialTheme.colorScheme, so the bar follows
    // whichever color scheme is active.
    NavigationBar(containerColor = MaterialTheme.colorScheme.surfaceContainer) {
        // Items appear in the declaration order of TopLevelTab, so reordering or adding enum
        // constants changes the bar directly.
        TopLevelTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = tab == current,
                onClick = { if (tab != current) onSelect(tab) },
                icon = { Icon(tab.icon, contentDescription = null) },
                label = { Text(stringResource(tab.labelRes)) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    indicatorColor = MaterialTheme.colorScheme.secondaryContainer,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            )
        }
    }
}
