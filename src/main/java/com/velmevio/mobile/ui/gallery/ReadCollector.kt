package com.velmevio.mobile.ui.gallery

import kotlinx.coroutines.flow.FlowCollector

/** Coletor terminal das leituras; cada leitura já é aplicada antes de chegar aqui. */
internal object ReadCollector : FlowCollector<OrientationRead> {
    /**
     * Intentionally empty; it only drives the upstream flow to completion.
     */
    override suspend fun emit(value: OrientationRead) {
        // Ignorado.
    }
}
