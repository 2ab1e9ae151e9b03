/*
 * Keeps the network-geocoding consent flag in private preferences and mirrors it in a state flow,
 * so reads and observers use memory rather than preferences.
 */
package com.velmevio.mobile.data.location

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists the network-geocoding consent in a plain [SharedPreferences] file `location_consent`, with
 * `allowNetworkGeocoding` defaulting to `false` (opt-in).
 */
class SharedPreferencesLocationConsentStore(context: Context) : LocationConsentStore {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Seeded once from the stored flag, false when none is stored; afterwards only
     * setNetworkGeocodingAllowed changes it.
     */
    private val state = MutableStateFlow(prefs.getBoolean(KEY_ALLOW, false))

    override fun observeNetworkGeocoding(): StateFlow<Boolean> = state.asStateFlow()

    override suspend fun isNetworkGeocodingAllowed(): Boolean = state.value

    override suspend fun setNetworkGeocodingAllowed(allowed: Boolean) {
        // apply() writes to disk asynchronously, so the flow is updated at once without waiting
        // for the write.
        prefs.edit().putBoolean(KEY_ALLOW, allowed).apply()
        state.value = allowed
    }

    companion object {
        const val PREFS_NAME = "location_consent"
        const val KEY_ALLOW = "allowNetworkGeocoding"
    }
}
