/*
 * Builds the home-screen desktop summary from the paired and discovered lists, asking
 * DesktopReachabilityResolver about each paired desktop in turn.
 */
package com.velmevio.mobile.connect.domain

import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop
import com.velmevio.mobile.connect.domain.models.PairedDesktop

object ConnectHomeSummaryResolver {
    fun resolve(
        paired: List<PairedDesktop>,
        discovered: List<DiscoveredDesktop>,
        isDiscovering: Boolean
    ): ConnectHomeSummary {
        if (paired.isEmpty()) return ConnectHomeSummary.NoDesktop

        // Counts every paired desktop except the one shown, so three paired desktops give 2 and a
        // single one gives 0.
        val otherCount = paired.size - 1
        // Takes the first online desktop in list order; with discovery off, every desktop resolves
        // to UNKNOWN and this is null.
        val onlineDesktop = paired.firstOrNull { desktop ->
            DesktopReachabilityResolver.resolve(
                desktopId = desktop.desktopId,
                discovered = discovered,
                isDiscovering = isDiscovering
            ) == DesktopReachability.ONLINE
        }

        if (onlineDesktop != null) {
            return ConnectHomeSummary.Online(
                name = onlineDesktop.name,
                otherCount = otherCount
            )
        }

        // With nothing online, the desktop with the latest lastSeenAtUtc is shown, and ties keep
        // the earliest one in the list.
        val fallback = paired.maxByOrNull { it.lastSeenAtUtc } ?: paired.first()
        return ConnectHomeSummary.Paired(
            name = fallback.name,
            otherCount = otherCount
        )
    }
}
