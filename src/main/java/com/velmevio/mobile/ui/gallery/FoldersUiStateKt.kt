package com.velmevio.mobile.ui.gallery

import java.text.Normalizer
import kotlin.comparisons.compareBy
import kotlin.comparisons.then

/**
 * Trims, strips combining marks after NFD decomposition and lowercases, so precomposed and
 * decomposed spellings and different cases compare equal.
 */
fun String.normalizedForSearch(): String =
    Normalizer.normalize(trim(), Normalizer.Form.NFD).replace(DIACRITICS, "").lowercase()

/**
 * Matches runs of nonspacing marks; "Café" decomposes to "Cafe" plus an accent, so it normalizes
 * to "cafe".
 */
private val DIACRITICS = Regex("\\p{Mn}+")

/** Matches the query against the folder's name and its path; an empty query matches everything. */
fun FolderRow.matches(query: String): Boolean {
    val needle = query.normalizedForSearch()
    // A query of only spaces trims to empty and so matches every row.
    if (needle.isEmpty()) return true
    return label.name.normalizedForSearch().contains(needle) ||
        label.path.normalizedForSearch().contains(needle)
}

/**
 * Filters by query and kind, then sorts. Ties fall back to path and volume, so the order is
 * deterministic.
 */
fun List<FolderRow>.arranged(
    query: String,
    kind: FolderKindFilter,
    sort: FolderSort,
): List<FolderRow> {
    // Paths that differ only in case tie here and are ordered by volume.
    val byPath = compareBy<FolderRow> { it.label.path.lowercase() }.thenBy { it.folder.volume }
    val comparator = when (sort) {
        FolderSort.NAME -> compareBy<FolderRow> {
            it.label.name.normalizedForSearch()
        }.then(byPath)
        FolderSort.RECENT -> compareByDescending<FolderRow> { it.latestDateMs }.then(byPath)
        FolderSort.COUNT -> compareByDescending<FolderRow> { it.itemCount }.then(byPath)
        FolderSort.SIZE -> compareByDescending<FolderRow> { it.totalBytes }.then(byPath)
    }
    return filter { row ->
        row.matches(query) && when (kind) {
            FolderKindFilter.ALL -> true
            // A folder holding both kinds passes the photo and the video filter.
            FolderKindFilter.PHOTOS -> row.imageCount > 0
            FolderKindFilter.VIDEOS -> row.videoCount > 0
        }
    }.sortedWith(comparator)
}
