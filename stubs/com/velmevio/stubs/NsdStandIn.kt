// Stands in for mDNS behind NsdManager (Robolectric's ShadowNsdManager only records listeners): discoverServices,
// resolveService and stopServiceDiscovery are answered from services registered in this process with
// NsdStandIn.register (e.g. the desktop stand-in's name, port and TXT record on 127.0.0.1), with onServiceFound and
// onServiceLost as services come and go while a discovery runs.
package com.velmevio.stubs

import android.net.Network
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNsdManager

@Implements(NsdManager::class)
class NsdStandIn : ShadowNsdManager() {

    @Implementation(minSdk = 33)
    override fun discoverServices(
        serviceType: String,
        protocolType: Int,
        network: Network?,
        executor: Executor,
        listener: NsdManager.DiscoveryListener,
    ) {
        super.discoverServices(serviceType, protocolType, network, executor, listener)
        val discovery = Discovery(serviceType, executor, listener)
        discoveries += discovery
        services.filter { it.serviceType == serviceType }.forEach { discovery.found(it) }
    }

    @Implementation
    override fun stopServiceDiscovery(listener: NsdManager.DiscoveryListener) {
        discoveries.removeAll { it.listener === listener }
        super.stopServiceDiscovery(listener)
    }

    @Implementation
    override fun resolveService(serviceInfo: NsdServiceInfo, listener: NsdManager.ResolveListener) {
        super.resolveService(serviceInfo, listener)
        removeResolveListener(listener)
        val service = services.find { it.serviceName == serviceInfo.serviceName && it.serviceType == serviceInfo.serviceType }
        if (service == null) {
            listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR)
        } else {
            listener.onServiceResolved(NsdServiceInfo(service))
        }
    }

    private class Discovery(val type: String, val executor: Executor, val listener: NsdManager.DiscoveryListener) {
        fun found(service: NsdServiceInfo) = executor.execute { listener.onServiceFound(announced(service)) }
        fun lost(service: NsdServiceInfo) = executor.execute { listener.onServiceLost(announced(service)) }

        /** As discovery reports it: name and type, no address, port or TXT record. */
        private fun announced(service: NsdServiceInfo) = NsdServiceInfo().apply {
            serviceName = service.serviceName
            serviceType = service.serviceType
        }
    }

    companion object {
        const val DESKTOP_SERVICE_TYPE = "_velmevio._tcp."
        private val services = CopyOnWriteArrayList<NsdServiceInfo>()
        private val discoveries = CopyOnWriteArrayList<Discovery>()

        /** Announces a service on 127.0.0.1; running discoveries of its type get onServiceFound. */
        @JvmStatic
        @JvmOverloads
        fun register(name: String, port: Int, txt: Map<String, String>, type: String = DESKTOP_SERVICE_TYPE) {
            val service = NsdServiceInfo().apply {
                serviceName = name
                serviceType = type
                host = InetAddress.getByName("127.0.0.1")
                this.port = port
                txt.forEach { (key, value) -> setAttribute(key, value) }
            }
            services += service
            discoveries.filter { it.type == type }.forEach { it.found(service) }
        }

        /** Withdraws the services of that name; running discoveries of their type get onServiceLost. */
        @JvmStatic
        fun unregister(name: String) {
            val gone = services.filter { it.serviceName == name }
            services.removeAll(gone.toSet())
            gone.forEach { service -> discoveries.filter { it.type == service.serviceType }.forEach { it.lost(service) } }
        }

        /** Forgets every service and discovery (AndroidHost.install calls it). */
        @JvmStatic
        fun clear() {
            services.clear()
            discoveries.clear()
        }
    }
}
