/*
 * Checks the gallery's filter and grouping rules on five in-memory MediaItems, with no Android
 * host. A GalleryFilterState is turned into a domain filter with toMediaFilter and run through
 * applyFilter with the default SortOrder. groupMedia is called directly, first by date and then by
 * state with a map from refs to places. Every dated item is stamped at noon in UTC, the same zone
 * the tests pass, so each one falls on its own day.
 */
package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.DateRangeSelection
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.GroupingMode
import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaLocation
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.OrientationSource
import com.velmevio.mobile.domain.media.SortOrder
import com.velmevio.mobile.domain.media.applyFilter
import com.velmevio.mobile.domain.media.groupMedia
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Test

/** The gallery's filter and grouping rules: its filter state through the domain filter, and groups by day and state. */
class GalleryRulesTest {
    private val zone = ZoneOffset.UTC

    /**
     * A given day becomes noon of that day of a fixed month in UTC, and a null day leaves the
     * timestamp null. The orientation source is READ only when an orientation is given.
     */
    private fun item(id: Long, kind: MediaKind, ext: String, day: Int?, orientation: Orientation?, size: Long = 1000) = MediaItem(
        MediaRef("external_primary", kind, id), FolderRef.of("external_primary", "DCIM/"), "f$id.$ext", null, size, 0, 0,
        day?.let { LocalDate.of(2024, 3, it).atTime(12, 0).toInstant(zone).toEpochMilli() },
        orientation = orientation, orientationSource = orientation?.let { OrientationSource.READ },
    )

    private val portraitJpg = item(1, MediaKind.IMAGE, "jpg", 10, Orientation.PORTRAIT)
    private val landscapePng = item(2, MediaKind.IMAGE, "png", 11, Orientation.LANDSCAPE)
    private val portraitMp4 = item(3, MediaKind.VIDEO, "mp4", 11, Orientation.PORTRAIT)
    /**
     * The upper-case "JPG" extension and the 5,000,000-byte size are what the extension and
     * size-band checks below depend on.
     */
    private val bigJpg = item(4, MediaKind.IMAGE, "JPG", 12, Orientation.PORTRAIT, size = 5_000_000)
    /**
     * With no date and no orientation, this item tests how undated and unoriented media are
     * handled.
     */
    private val undatedJpg = item(5, MediaKind.IMAGE, "jpg", null, null)
    private val all = listOf(portraitJpg, landscapePng, portraitMp4, bigJpg, undatedJpg)

    /**
     * Returns the ids of the shown items in their displayed order.
     */
    private fun shown(filter: GalleryFilterState) =
        applyFilter(all, filter.toMediaFilter(0, zone), SortOrder(), emptySet()).items.map { it.ref.id }

    @Test
    fun filterIsAndAcrossDimensionsAndOrWithinOne() {
        val photos = GalleryFilterState(kinds = setOf(MediaKind.IMAGE), extensions = setOf("jpg", "png"))
        // The video (id 3) is left out by kind. Item 4 passes the lower-case "jpg" filter, so
        // extensions match ignoring case. The dated items come newest first: day 12, day 11, day
        // 10. The undated item comes last.
        assertEquals(listOf(4L, 2L, 1L, 5L), shown(photos))
        // Naming both orientations drops only the undated item, which has no orientation: the
        // values inside one dimension are ORed, but a value is still required.
        assertEquals(listOf(4L, 2L, 1L), shown(photos.copy(orientations = setOf(Orientation.PORTRAIT, Orientation.LANDSCAPE))))
        // Adding BELOW_1_MB drops item 4 at 5,000,000 bytes and leaves only the small portrait
        // jpg.
        assertEquals(listOf(1L), shown(photos.copy(orientations = setOf(Orientation.PORTRAIT), size = SizeBand.BELOW_1_MB)))
        // A date range leaves the undated photo out.
        val march = DateRangeSelection(LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 11))
        // The range ends on day 11 and item 2 on that day is kept, so the end date is inclusive.
        assertEquals(listOf(2L, 1L), shown(photos.copy(date = DatePreset.CUSTOM, customRange = march)))
    }

    @Test
    fun groupsByDayNewestFirstAndByStateBeforeAbroadPendingAndUnidentified() {
        val byDay = groupMedia(all, GroupingMode.DATE, emptyMap(), zone)
        // Ids are sorted inside each group because only the membership of the day groups is being
        // checked here.
        assertEquals(listOf(listOf(4L), listOf(2L, 3L), listOf(1L), listOf(5L)), byDay.map { g -> g.items.map { it.ref.id }.sorted() })
        // Day groups run newest first, and the undated item forms a last group whose day is null.
        assertEquals(listOf(LocalDate.of(2024, 3, 12), LocalDate.of(2024, 3, 11), LocalDate.of(2024, 3, 10), null), byDay.map { it.day })
        val sp = MediaLocation(LocationStatus.RESOLVED, "SP", "São Paulo", "BR")
        val places = mapOf(
            portraitJpg.ref to sp,
            landscapePng.ref to MediaLocation(LocationStatus.ABROAD, countryCode = "PT"),
            portraitMp4.ref to MediaLocation(LocationStatus.RESOLVED, "RJ", "Rio de Janeiro", "BR"),
            bigJpg.ref to sp,
            undatedJpg.ref to MediaLocation(LocationStatus.NO_LOCATION_DATA),
        )
        val byState = groupMedia(all, GroupingMode.STATE, places, zone)
        // São Paulo leads because it holds item 4, the newest item. Rio de Janeiro is next, then
        // the abroad group, then the undated item with no location data.
        assertEquals(listOf("s:SP", "s:RJ", "s:exterior", "s:nao-identificado"), byState.map { it.key })
        // Inside a state group the items keep newest-first order: item 4 (day 12) before item 1
        // (day 10).
        assertEquals(listOf(4L, 1L), byState.first().items.map { it.ref.id })
        // An item that has no entry in the places map at all lands in a group of its own under a
        // different key.
        assertEquals("s:pendente", groupMedia(listOf(undatedJpg), GroupingMode.STATE, emptyMap(), zone).single().key)
    }
}
