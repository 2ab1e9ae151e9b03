/*
 * Finds desktops on the local network with Android NSD and turns each resolved service into a
 * DiscoveredDesktop keyed by device id. startDiscovery and stopDiscovery keep a use count under
 * the object's lock, so only the first start registers a listener and only the last stop
 * unregisters it. Discovery callbacks drive isDiscovering. Resolve callbacks fill desktopMap and
 * serviceKeys and republish the whole map as a list, and lost services are removed through their
 * service name.
 */
package com.velmevio.mobile.connect.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Android NSD (Network Service Discovery) implementation.
 * Discovers _velmevio._tcp. services on the local network.
 */
class NsdDesktopDiscovery(context: Context) : DesktopDiscovery {
    /**
     * Null when the system service is not an NsdManager; then startDiscovery registers nothing and
     * stopDiscovery returns before touching a listener.
     */
    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager

    private val _discoveredDesktops = MutableStateFlow<List<DiscoveredDesktop>>(emptyList())
    override val discoveredDesktops: StateFlow<List<DiscoveredDesktop>> = _discoveredDesktops.asStateFlow()

    private val _isDiscovering = MutableStateFlow(false)
    override val isDiscovering: StateFlow<Boolean> = _isDiscovering.asStateFlow()

    // Contagem de usos: cada startDiscovery soma um e cada stopDiscovery tira um;
    // a descoberta só para de fato quando o último uso parar.
    private var activeRequests = 0

    private var discoveryListener: NsdManager.DiscoveryListener? = null
    /**
     * desktopMap is keyed by device id; serviceKeys maps an NSD service name to that id so
     * onServiceLost can find the entry to drop.
     */
    private val desktopMap = ConcurrentHashMap<String, DiscoveredDesktop>()
    private val serviceKeys = ConcurrentHashMap<String, String>()

    @Synchronized
    override fun startDiscovery() {
        // Counted before any other check, so two starts then one stop leave the count at 1 and
        // discovery keeps running.
        activeRequests++
        if (activeRequests > 1) return
        if (_isDiscovering.value || nsdManager == null) return
        // Each fresh search starts from an empty list, so desktops from an earlier search are not
        // shown.
        desktopMap.clear()
        serviceKeys.clear()
        _discoveredDesktops.value = emptyList()

        val listener =
            object : NsdManager.DiscoveryListener {
                override fun onDiscoveryStarted(regType: String?) {
                    // Becomes true only when the platform reports the start, not when
                    // discoverServices is called.
                    _isDiscovering.value = true
                }

                override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
                    if (serviceInfo == null) return
                    resolveService(serviceInfo)
                }

                override fun onServiceLost(serviceInfo: NsdServiceInfo?) {
                    val serviceName = serviceInfo?.serviceName ?: return
                    // The map is keyed by device id, so a lost service is found through the
                    // service name recorded when it was resolved, else by its stored name.
                    val key =
                        serviceKeys.remove(serviceName)
                            ?: desktopMap.entries.find { it.value.name == serviceName }?.key
                    if (key != null) {
                        desktopMap.remove(key)
                        // Publishes a new list copy, so collectors see a changed value rather than
                        // the live map.
                        _discoveredDesktops.value = desktopMap.values.toList()
                    }
                }

                override fun onDiscoveryStopped(serviceType: String?) {
                    _isDiscovering.value = false
                }

                override fun onStartDiscoveryFailed(
                    serviceType: String?,
                    errorCode: Int,
                ) {
                    _isDiscovering.value = false
                }

                override fun onStopDiscoveryFailed(
                    serviceType: String?,
                    errorCode: Int,
                ) {
                    _isDiscovering.value = false
                }
            }

        discoveryListener = listener
        try {
            // The listener is stored before this call, so if it throws, a later stopDiscovery
            // still tries to unregister it.
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
        } catch (e: Exception) {
            _isDiscovering.value = false
        }
    }

    private fun resolveService(serviceInfo: NsdServiceInfo) {
        nsdManager?.resolveService(
            serviceInfo,
            object : NsdManager.ResolveListener {
                override fun onResolveFailed(
                    serviceInfo: NsdServiceInfo?,
                    errorCode: Int,
                ) { /* resolve failed for individual service */ }

                override fun onServiceResolved(serviceInfo: NsdServiceInfo?) {
                    if (serviceInfo == null) return
                    // Services without a host address or with a non-positive port are ignored and
                    // never listed.
                    val host = serviceInfo.host?.hostAddress ?: return
                    val port = serviceInfo.port
                    if (port <= 0) return

                    val attributes = serviceInfo.attributes
                    // TXT values are bytes decoded as UTF-8; a missing "v" entry is treated as
                    // version "1.0".
                    val version = attributes["v"]?.let { String(it) } ?: "1.0"
                    // Falls back from the "id" entry to the service name, then to the host, so two
                    // services reporting the same id share one entry.
                    val deviceId =
                        attributes["id"]?.let { String(it) }
                            ?: serviceInfo.serviceName
                            ?: host
                    val name =
                        attributes["name"]?.let { String(it) }
                            ?: serviceInfo.serviceName
                            ?: "Computador Windows"
                    val fingerprint = attributes["fp"]?.let { String(it) }

                    val desktop =
                        DiscoveredDesktop(
                            desktopId = deviceId,
                            name = name,
                            host = host,
                            port = port,
                            protocolVersion = version,
                            pinFingerprintPrefix = fingerprint,
                        )
                    // A later resolve with the same id replaces the earlier desktop.
                    desktopMap[deviceId] = desktop
                    serviceInfo.serviceName?.let { serviceKeys[it] = deviceId }
                    _discoveredDesktops.value = desktopMap.values.toList()
                }
            },
        )
    }

    @Synchronized
    override fun stopDiscovery() {
        // The count never drops below zero, so an unmatched stop leaves it at zero.
        if (activeRequests > 0) activeRequests--
        if (activeRequests > 0) return
        // Nothing to stop when no search is running and no listener is held.
        if (!_isDiscovering.value && discoveryListener == null) return
        val manager = nsdManager ?: return
        val listener = discoveryListener
        if (listener != null) {
            try {
                // A failure to stop is swallowed, and the listener and flag are cleared anyway.
                manager.stopServiceDiscovery(listener)
            } catch (_: Exception) {
            }
        }
        discoveryListener = null
        // Set false right away instead of waiting for onDiscoveryStopped.
        _isDiscovering.value = false
    }

    companion object {
        const val SERVICE_TYPE = "_velmevio._tcp."
    }
}
