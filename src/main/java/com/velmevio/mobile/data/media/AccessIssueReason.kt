/*
 * Names four reasons an AccessIssue can carry; no other data attached.
 */
package com.velmevio.mobile.data.media

enum class AccessIssueReason {
    PERMISSION_DENIED,
    CURSOR_UNAVAILABLE,
    VOLUME_UNAVAILABLE,
    INVALID_ROW,
}
