package com.velmevio.mobile.connect

import com.velmevio.mobile.connect.discovery.DesktopDiscovery
import com.velmevio.mobile.connect.network.ConnectSessionClient
import com.velmevio.mobile.connect.pairing.ConnectPairingManager
import com.velmevio.mobile.connect.persistence.PairedDesktopRepository
import com.velmevio.mobile.connect.transfer.TransferCoordinator
import com.velmevio.mobile.data.db.ConnectDao
import com.velmevio.mobile.data.media.MediaStoreRepository
import com.velmevio.mobile.data.organize.MediaStoreDeleter

/**
 * Objects the Connect feature needs, resolved from `AppContainer`.
 */
data class ConnectDependencies(
    val pairedDesktopRepository: PairedDesktopRepository,
    val desktopDiscovery: DesktopDiscovery,
    val pairingManager: ConnectPairingManager,
    val transferCoordinator: TransferCoordinator,
    val sessionClient: ConnectSessionClient,
    val connectDao: ConnectDao,
    val deleter: MediaStoreDeleter,
    val repository: MediaStoreRepository,
)
