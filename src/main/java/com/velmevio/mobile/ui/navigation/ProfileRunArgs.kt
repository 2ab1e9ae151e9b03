package com.velmevio.mobile.ui.navigation

import android.os.Bundle

/** The (profileId, runId) a preview/execution destination receives from its route arguments. */
data class ProfileRunArgs(
    val profileId: String,
    val runId: String,
) {
    companion object {
        /**
         * Returns null when the bundle is null or either id is missing or empty.
         */
        fun from(arguments: Bundle?): ProfileRunArgs? {
            val profileId = arguments?.getString("profileId")?.takeIf { it.isNotEmpty() } ?: return null
            val runId = arguments.getString("runId")?.takeIf { it.isNotEmpty() } ?: return null
            return ProfileRunArgs(profileId, runId)
        }
    }
}
