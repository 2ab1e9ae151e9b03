package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.DateRangeError
import com.velmevio.mobile.domain.media.DateRangeSelection
import com.velmevio.mobile.domain.media.MediaFilter
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import java.time.Instant
import java.time.ZoneId
import kotlin.ranges.LongRange

private const val MB = 1024L * 1024L
/**
 * Fixed 24-hour days (86,400,000 ms), so relative presets count back from now and ignore calendar
 * days and DST shifts.
 */
private const val DAY_MS = 24L * 60L * 60L * 1000L

/**
 * Estado dos filtros da galeria, na UI. [DatePreset.CUSTOM] traz [customRange] como estado
 * bruto de edição; o intervalo em milissegundos só existe na fronteira com o domínio, via
 * [toMediaFilter], porque ele é um valor calculado em função do relógio.
 */
data class GalleryFilterState(
    val kinds: Set<MediaKind> = emptySet(),
    val orientations: Set<Orientation> = emptySet(),
    val extensions: Set<String> = emptySet(),
    val date: DatePreset = DatePreset.ANY,
    val customRange: DateRangeSelection = DateRangeSelection(),
    val size: SizeBand = SizeBand.ANY,
    val onlyUnorganized: Boolean = false,
) {
    /** Quantos filtros avançados (orientação, extensão, data, tamanho, não organizados) estão ativos. */
    val advancedActiveCount: Int
        get() = listOf(
            orientations.isNotEmpty(),
            extensions.isNotEmpty(),
            date != DatePreset.ANY,
            size != SizeBand.ANY,
            onlyUnorganized,
        ).count { it }

    /** Erro atual do intervalo personalizado, ou `null` quando não há nada a reportar. */
    val customRangeError: DateRangeError?
        get() =
            if (date == DatePreset.CUSTOM) {
                // Only the CUSTOM preset is validated, and other presets never report an error,
                // even if a stale customRange is invalid.
                customRange.validate()
            } else {
                null
            }

    /** Converte para o filtro de domínio, resolvendo a data relativa contra [nowMs]. */
    fun toMediaFilter(
        nowMs: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): MediaFilter =
        MediaFilter(
            kinds = kinds,
            orientations = orientations,
            extensions = extensions,
            dateRange = dateRange(nowMs, zone),
            sizeRange = size.range,
            onlyUnorganized = onlyUnorganized,
        )

    private fun dateRange(nowMs: Long, zone: ZoneId): LongRange? =
        when (date) {
            DatePreset.ANY -> {
                null
            }

            DatePreset.TODAY -> {
                // Starts at local midnight in zone. For example, nowMs at 15:00 gives 00:00 of
                // that day, with no upper bound.
                val start = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant()
                LongRange(start.toEpochMilli(), Long.MAX_VALUE)
            }

            DatePreset.CUSTOM -> {
                customRange.toEpochRange(zone)
            }

            else -> {
                // With days = 7, the start is nowMs - 604,800,000 and the end is open. A preset
                // with null days applies no date limit.
                date.days?.let { days -> LongRange(nowMs - days * DAY_MS, Long.MAX_VALUE) }
            }
        }
}
