/*
 * Models the stages of a transfer, parsed from wire strings by fromWire, which returns Unknown for
 * null, blank or unrecognised values.
 */
package com.velmevio.mobile.connect.domain.models

enum class ConnectTransferState(val wireName: String) {
    Pending("Pending"),
    Receiving("Receiving"),
    Interrupted("Interrupted"),
    AwaitingVerification("AwaitingVerification"),
    Verifying("Verifying"),
    Verified("Verified"),
    Importing("Importing"),
    ImportedVerified("ImportedVerified"),
    Skipped("Skipped"),
    Failed("Failed"),
    Cancelled("Cancelled"),
    Unknown("Unknown");

    /**
     * Only four states are terminal, and ImportedVerified is the only successful one, so Skipped
     * or Cancelled ends a transfer without success.
     */
    fun isTerminal(): Boolean = this == ImportedVerified || this == Skipped || this == Failed || this == Cancelled
    fun isSuccess(): Boolean = this == ImportedVerified

    companion object {
        fun fromWire(value: String?): ConnectTransferState {
            if (value.isNullOrBlank()) return Unknown
            return entries.firstOrNull { it.wireName.equals(value.trim(), ignoreCase = true) } ?: Unknown
        }
    }
}
