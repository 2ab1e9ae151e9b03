/*
 * Holds an operation's id, creation millis and conflict policy.
 */
package com.velmevio.mobile.domain.organize

data class HistoryOperation(
    val id: String,
    val createdAtMs: Long,
    val policy: ConflictPolicy,
)
