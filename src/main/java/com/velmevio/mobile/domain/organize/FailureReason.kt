/*
 * Fixed set of nine failure categories, as plain enum values carrying no data.
 */
package com.velmevio.mobile.domain.organize

enum class FailureReason {
    SOURCE_MISSING, TARGET_UNAVAILABLE, TARGET_EXISTS,
    PERMISSION_LOST, NOT_VERIFIED, REJECTED, AUTHORIZATION_FAILED, INTERRUPTED, UNEXPECTED,
}
