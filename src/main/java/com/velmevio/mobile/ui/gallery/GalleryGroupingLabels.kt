package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.GroupLocation
import com.velmevio.mobile.domain.media.MediaGroup
import com.velmevio.mobile.domain.media.usesDate
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The locale is fixed, so month abbreviations stay in Portuguese whatever the device locale is.
 */
private val PT_BR: Locale = Locale.forLanguageTag("pt-BR")
private val SAME_YEAR: DateTimeFormatter = DateTimeFormatter.ofPattern("d 'de' MMM", PT_BR)
private val OTHER_YEAR: DateTimeFormatter = DateTimeFormatter.ofPattern("d 'de' MMM 'de' yyyy", PT_BR)

/**
 * Formata o dia de um grupo: data desconhecida, hoje, ontem, `d 'de' MMM` (ano corrente) ou
 * `d 'de' MMM 'de' yyyy`. [today] vem do chamador; o relógio não é lido aqui.
 */
fun formatGroupDay(
    day: LocalDate?,
    today: LocalDate,
    texts: GroupTexts,
): String =
    when {
        // The order matters. Null is checked first, and today and yesterday win over the date
        // formats. On 1 January, 31 December still shows as yesterday despite the different year.
        day == null -> texts.unknownDate
        day == today -> texts.today
        day == today.minusDays(1) -> texts.yesterday
        day.year == today.year -> day.format(SAME_YEAR)
        else -> day.format(OTHER_YEAR)
    }

/**
 * Monta o título de um [MediaGroup]. Quando o agrupamento usa data, o dia é o cabeçalho e a
 * localização vira sufixo; caso contrário, a localização é o cabeçalho (vazio se não houver).
 */
fun groupTitle(
    group: MediaGroup,
    today: LocalDate,
    texts: GroupTexts,
): GroupTitle {
    val stateLabel = when (group.location) {
        // Falls back to stateCode. If both are null, there is no label.
        GroupLocation.STATE -> group.stateName ?: group.stateCode
        GroupLocation.UNIDENTIFIED -> texts.unidentified
        GroupLocation.ABROAD -> texts.abroad
        GroupLocation.PENDING -> texts.identifying
        GroupLocation.NONE -> null
    }
    return if (group.mode.usesDate()) {
        GroupTitle(primary = formatGroupDay(group.day, today, texts), secondary = stateLabel)
    } else {
        // Without a date-based mode, a missing location gives an empty header, not a placeholder.
        GroupTitle(primary = stateLabel.orEmpty(), secondary = null)
    }
}
