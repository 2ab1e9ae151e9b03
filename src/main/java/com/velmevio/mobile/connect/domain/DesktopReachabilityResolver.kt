/*
 * Classifies one desktop id against the current discovery results.
 */
package com.velmevio.mobile.connect.domain

import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop

object DesktopReachabilityResolver {
    fun resolve(
        desktopId: String,
        discovered: List<DiscoveredDesktop>,
        isDiscovering: Boolean
    ): DesktopReachability {
        // While discovery is stopped, absence from the list proves nothing, so the result is
        // UNKNOWN instead of NOT_FOUND.
        if (!isDiscovering) return DesktopReachability.UNKNOWN
        val found = discovered.any { it.desktopId == desktopId }
        return if (found) DesktopReachability.ONLINE else DesktopReachability.NOT_FOUND
    }
}
