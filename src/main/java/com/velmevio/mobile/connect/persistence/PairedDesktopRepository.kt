/*
 * Contract for stored paired desktops: a flow of the whole list for observers, plus suspend calls
 * keyed by desktop id.
 */
package com.velmevio.mobile.connect.persistence

import com.velmevio.mobile.connect.domain.models.PairedDesktop
import kotlinx.coroutines.flow.Flow

interface PairedDesktopRepository {
    val pairedDesktops: Flow<List<PairedDesktop>>
    suspend fun savePairedDesktop(desktop: PairedDesktop)
    suspend fun removePairedDesktop(desktopId: String)
    suspend fun getPairedDesktop(desktopId: String): PairedDesktop?
    suspend fun updateLastSeen(desktopId: String, lastSeenAtUtcMs: Long = System.currentTimeMillis())
    suspend fun renameDesktop(desktopId: String, newName: String)
}
