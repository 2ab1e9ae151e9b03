package com.velmevio.mobile.domain.profiles

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Período de busca, sempre em dias **corridos**.
 */
sealed interface SearchPeriod {
    data object Today : SearchPeriod
    data object Yesterday : SearchPeriod
    data object Last7Days : SearchPeriod
    data object Last30Days : SearchPeriod
    data class Custom(val start: LocalDate, val end: LocalDate) : SearchPeriod

    /**
     * A janela de dias corridos que este período cobre, ou `null` para janela vazia
     * (período customizado com início depois do fim). "Últimos N dias" conta a data
     * corrente.
     */
    fun window(today: LocalDate): DayWindow? = when (this) {
        Today -> DayWindow(today, today)
        Yesterday -> today.minusDays(1).let { DayWindow(it, it) }
        // Six days back plus today makes seven inclusive days. Last30Days likewise goes back 29.
        Last7Days -> DayWindow(today.minusDays(6), today)
        Last30Days -> DayWindow(today.minusDays(29), today)
        // Inclusivo nas duas pontas.
        is Custom -> if (start.isAfter(end)) null else DayWindow(start, end)
    }

    /**
     * Se `epochMs` cai dentro da janela, com a data calculada na timezone passada.
     */
    fun contains(
        epochMs: Long,
        today: LocalDate,
        zone: ZoneId,
    ): Boolean {
        // An empty custom window contains nothing.
        val window = window(today) ?: return false
        // The day is computed in the given zone, so the same instant can land on different days in
        // different zones.
        val day = Instant.ofEpochMilli(epochMs).atZone(zone).toLocalDate()
        // Both ends of the window are inclusive.
        return !day.isBefore(window.first) && !day.isAfter(window.last)
    }

    companion object {
        /** Período padrão: "últimos 7 dias". */
        val DEFAULT: SearchPeriod = Last7Days
    }
}
