package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.data.location.LocationConsentStore

/** Keeps the network-geocoding toggle in step with the consent store. */
private suspend fun observeNetworkGeocoding(
    store: LocationConsentStore,
    viewModel: GalleryViewModel,
) {
    // Suspends until the flow ends or is cancelled; each value overwrites the toggle.
    store
        .observeNetworkGeocoding()
        .collect { enabled -> viewModel._networkGeocoding.value = enabled }
}
