/*
 * Single-method clock reporting the current time in milliseconds; any lambda can implement it.
 */
package com.velmevio.mobile.domain.organize

/** 時鐘抽象（毫秒）。 */
fun interface EpochClock {
    fun nowMs(): Long
}
