/*
 * Turns LocalDate values into day/month/year text, singly or as a start–end range, through one
 * shared formatter built from a fixed pattern.
 */
package com.velmevio.mobile.ui.common

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * DateTimeFormatter is immutable and thread-safe, so this single instance serves every call.
 */
private val BR_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/** `DD/MM/YYYY` date style. */
fun formatBrDate(day: LocalDate): String = BR_DATE.format(day)

/** `DD/MM/YYYY – DD/MM/YYYY`, an en-dash separating two [formatBrDate] values. */
fun formatBrRange(start: LocalDate, end: LocalDate): String =
    "${formatBrDate(start)} – ${formatBrDate(end)}"
