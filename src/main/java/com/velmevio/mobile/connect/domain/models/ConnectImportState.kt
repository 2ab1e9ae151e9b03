/*
 * Maps import outcome strings to enum values, with UNKNOWN for null, blank or unmatched input. The
 * success check and the deletion check accept the same three states: verified, already present, or
 * renamed.
 */
package com.velmevio.mobile.connect.domain.models

enum class ConnectImportState(val wireName: String) {
    IMPORTED_VERIFIED("IMPORTED_VERIFIED"),
    ALREADY_PRESENT_VERIFIED("ALREADY_PRESENT_VERIFIED"),
    RENAMED_ON_CONFLICT("RENAMED_ON_CONFLICT"),
    SKIPPED_UNVERIFIED("SKIPPED_UNVERIFIED"),
    FAILED("FAILED"),
    CANCELLED("CANCELLED"),
    PENDING_USER_ACTION("PENDING_USER_ACTION"),
    UNKNOWN("UNKNOWN");

    fun isSuccess(): Boolean = this == IMPORTED_VERIFIED || this == ALREADY_PRESENT_VERIFIED || this == RENAMED_ON_CONFLICT
    fun isEligibleForDeletion(): Boolean = this == IMPORTED_VERIFIED || this == ALREADY_PRESENT_VERIFIED || this == RENAMED_ON_CONFLICT

    companion object {
        fun fromWire(value: String?): ConnectImportState {
            if (value.isNullOrBlank()) return UNKNOWN
            // The input is trimmed and compared without case, so " imported_verified " resolves to
            // IMPORTED_VERIFIED.
            return entries.firstOrNull { it.wireName.equals(value.trim(), ignoreCase = true) } ?: UNKNOWN
        }
    }
}
