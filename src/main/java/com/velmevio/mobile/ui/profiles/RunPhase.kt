/*
 * Enumerates the five phases a run can report.
 */
package com.velmevio.mobile.ui.profiles

enum class RunPhase { BUILDING, READY, CANCELLED, UNAVAILABLE, FAILED }
