package com.velmevio.mobile.domain.media

import java.time.LocalDate
import java.time.ZoneId

/**
 * Intervalo de datas inclusivo (dia local) escolhido pelo usuário.
 */
data class DateRangeSelection(
    val start: LocalDate? = null,
    val end: LocalDate? = null,
) {
    /** Erro de validação, ou `null` se válido. Início/fim ausentes ou início depois do fim são inválidos. */
    fun validate(): DateRangeError? {
        val s = start
        val e = end
        if (s == null) return DateRangeError.START_MISSING
        if (e == null) return DateRangeError.END_MISSING
        if (s.isAfter(e)) return DateRangeError.START_AFTER_END
        return null
    }

    val isValid: Boolean get() = validate() == null

    /**
     * Converte para o intervalo em epoch-millis. Inclusivo, por dia local; o limite superior é o
     * início do dia seguinte menos 1 ms. Vazio se a seleção for inválida ou ausente.
     */
    fun toEpochRange(zone: ZoneId): LongRange {
        val s = start ?: return LongRange.EMPTY
        val e = end ?: return LongRange.EMPTY
        // A start after the end also gives EMPTY, never a reversed range.
        if (!isValid) return LongRange.EMPTY
        val from = s.atStartOfDay(zone).toInstant().toEpochMilli()
        // The next day's start minus 1 ms covers the whole last day even when it is not 24 hours
        // long, as on a DST change.
        val to = e.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1L
        return from..to
    }
}
