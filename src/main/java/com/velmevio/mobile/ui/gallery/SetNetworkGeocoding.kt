package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.data.location.LocationConsentStore

/** Liga/desliga a permissão de rede e atualiza a galeria quando ligada. */
suspend fun GalleryViewModel.setNetworkGeocoding(
    store: LocationConsentStore,
    allowed: Boolean,
) {
    // Stored before refreshing so the refresh sees the new permission.
    store.setNetworkGeocodingAllowed(allowed)
    if (allowed) refresh()
}
