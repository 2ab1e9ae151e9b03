package com.velmevio.mobile.connect.domain

/**
 * Summary for the desktop section on the home screen.
 */
sealed interface ConnectHomeSummary {
    data object NoDesktop : ConnectHomeSummary

    /**
     * otherCount is the number of paired desktops besides the named one.
     */
    data class Paired(
        val name: String,
        val otherCount: Int
    ) : ConnectHomeSummary

    data class Online(
        val name: String,
        val otherCount: Int
    ) : ConnectHomeSummary
}
