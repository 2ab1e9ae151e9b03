package com.velmevio.mobile.domain.media

internal data class Place(
    val location: GroupLocation,
    val stateCode: String? = null,
    /** Nome do estado para o rótulo do grupo. */
    val stateName: String? = null,
) {
    companion object {
        /**
         * Shared empty value with no group location and no state fields.
         */
        val NONE = Place(GroupLocation.NONE)
    }
}
