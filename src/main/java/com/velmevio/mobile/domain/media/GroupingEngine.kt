package com.velmevio.mobile.domain.media

import java.time.Instant
import java.time.ZoneId

/** Indica se o modo considera data. */
fun GroupingMode.usesDate(): Boolean = this == GroupingMode.DATE || this == GroupingMode.DATE_AND_STATE

/** Indica se o modo considera localização. */
fun GroupingMode.usesLocation(): Boolean = this == GroupingMode.STATE || this == GroupingMode.DATE_AND_STATE

/**
 * Agrupa [items] conforme [mode] para exibição na biblioteca.
 *
 * O dia vem da data efetiva no calendário de [zone]; itens sem data válida vão para o grupo
 * "sem-data", que fica por último. A localização vem de [locations] (chave por `MediaRef`),
 * com [missingLocation] para itens sem entrada: [LocationStatus.RESOLVED] com estado define o
 * estado, [LocationStatus.ABROAD] cai em "Exterior" e os demais em "Pendentes"/"Não identificado",
 * que ficam depois dos estados, nunca misturados a eles.
 * Dentro de cada grupo os itens ficam do mais recente ao mais antigo.
 *
 * @param zone timezone usado para derivar o dia.
 * @return grupos ordenados; vazio quando [mode] é `NONE`.
 */
fun groupMedia(
    items: List<MediaItem>,
    mode: GroupingMode,
    locations: Map<MediaRef, MediaLocation>,
    zone: ZoneId,
    missingLocation: MediaLocation = MediaLocation.PENDING,
): List<MediaGroup> {
    if (mode == GroupingMode.NONE) return emptyList()

    // Items whose day and place are equal share one bucket. The map's insertion order is discarded
    // by the final sort.
    val buckets = LinkedHashMap<Bucket, MutableList<MediaItem>>()
    for (item in items) {
        // When the mode ignores dates, every item gets a null day. Items without a valid date also
        // get null and end up in the "sem-data" group.
        val day = if (mode.usesDate() && item.hasValidDate) {
            Instant.ofEpochMilli(item.effectiveDateMs).atZone(zone).toLocalDate()
        } else {
            null
        }
        val place = if (mode.usesLocation()) {
            // Items with no entry in locations use missingLocation, which defaults to PENDING
            // ("Pendentes").
            placeOf(locations[item.ref] ?: missingLocation)
        } else {
            Place.NONE
        }
        buckets.getOrPut(Bucket(day, place)) { mutableListOf() }.add(item)
    }

    return buckets.map { (bucket, list) ->
        MediaGroup(
            key = keyOf(mode, bucket),
            mode = mode,
            day = bucket.day,
            location = bucket.place.location,
            stateCode = bucket.place.stateCode,
            stateName = bucket.place.stateName,
            items = list.sortedByDescending { it.effectiveDateMs },
        )
    }.sortedWith(comparatorFor(mode))
}

/** Classifica um [location] em grupo de localização (estado, exterior, pendente ou não identificado). */
private fun placeOf(location: MediaLocation): Place = when (location.status) {
    LocationStatus.RESOLVED -> {
        val code = location.stateCode
        if (code != null) {
            // Falls back to the code when no state name is given.
            Place(GroupLocation.STATE, code, location.stateName ?: code)
        } else {
            Place(GroupLocation.UNIDENTIFIED, null, null)
        }
    }
    LocationStatus.ABROAD -> Place(GroupLocation.ABROAD, null, null)
    LocationStatus.PENDING -> Place(GroupLocation.PENDING, null, null)
    LocationStatus.NO_LOCATION_DATA,
    LocationStatus.UNREADABLE,
    LocationStatus.CONSENT_OFF,
    LocationStatus.GEOCODER_UNAVAILABLE,
    LocationStatus.FAILED -> Place(GroupLocation.UNIDENTIFIED, null, null)
}

private fun keyOf(mode: GroupingMode, bucket: Bucket): String {
    val parts = mutableListOf<String>()
    // An undated item abroad in DATE_AND_STATE gets the key "d:sem-data|s:exterior".
    if (mode.usesDate()) parts.add("d:" + (bucket.day?.toString() ?: "sem-data"))
    if (mode.usesLocation()) {
        parts.add(
            "s:" + when (bucket.place.location) {
                GroupLocation.STATE -> bucket.place.stateCode ?: "-"
                GroupLocation.ABROAD -> "exterior"
                GroupLocation.PENDING -> "pendente"
                GroupLocation.UNIDENTIFIED -> "nao-identificado"
                GroupLocation.NONE -> "-"
            },
        )
    }
    return parts.joinToString("|")
}

/**
 * Ordena os grupos. No modo por estado, os grupos fixos (Exterior, Pendentes, Não identificado)
 * ficam no fim; dentro de cada parte a ordem é por recência (mais recente primeiro), com desempate
 * pela prioridade de localização, pelo nome do estado e pela key. Em modos com data, "Sem data"
 * vai por último e o resto por dia recente primeiro.
 */
private fun comparatorFor(mode: GroupingMode): Comparator<MediaGroup> = when (mode) {
    // false sorts before true, so null days come last.
    GroupingMode.NONE, GroupingMode.DATE ->
        compareBy<MediaGroup> { it.day == null }
            .thenByDescending { it.day }
            .thenBy { it.key }
    GroupingMode.STATE ->
        // Grupos fixos no fim; demais por recência (mais recente primeiro); empate: localização, estado, depois key.
        compareBy<MediaGroup> { locationRank(it.location) > 0 }
            .thenByDescending { it.items.first().effectiveDateMs }
            .thenBy { locationRank(it.location) }
            .thenBy { it.stateName.orEmpty() }
            .thenBy { it.key }
    GroupingMode.DATE_AND_STATE ->
        // Dentro do mesmo dia, estados em ordem alfabética e depois
        // Exterior, Pendentes e Não identificado.
        compareBy<MediaGroup> { it.day == null }
            .thenByDescending { it.day }
            .thenBy { locationRank(it.location) }
            .thenBy { it.stateName.orEmpty() }
            .thenBy { it.key }
}

/** Prioridade de ordem entre os grupos de localização (menor aparece primeiro). */
private fun locationRank(location: GroupLocation): Int = when (location) {
    // NONE shares rank 0 with STATE, so place-less groups sort with the states.
    GroupLocation.STATE, GroupLocation.NONE -> 0
    GroupLocation.ABROAD -> 1
    GroupLocation.PENDING -> 2
    GroupLocation.UNIDENTIFIED -> 3
}
