/*
 * Contract for desktop discovery: callers start and stop a search, then observe the found desktops
 * and whether a search is running.
 */
package com.velmevio.mobile.connect.discovery

import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop
import kotlinx.coroutines.flow.StateFlow

/**
 * Platform-specific desktop discovery contract.
 */
interface DesktopDiscovery {
    val discoveredDesktops: StateFlow<List<DiscoveredDesktop>>
    val isDiscovering: StateFlow<Boolean>

    fun startDiscovery()
    fun stopDiscovery()
}
