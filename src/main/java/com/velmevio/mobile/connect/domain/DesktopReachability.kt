/*
 * These are the three outcomes of checking a paired desktop against discovery.
 */
package com.velmevio.mobile.connect.domain

enum class DesktopReachability {
    ONLINE,
    NOT_FOUND,
    UNKNOWN
}
