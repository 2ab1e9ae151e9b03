/*
 * Maps each gallery filter and sort enum value to the string resource that labels it in the UI.
 * Each `when` lists every constant and has no `else`, so adding an enum constant breaks
 * compilation until it is given a label here.
 */
package com.velmevio.mobile.ui.gallery

import androidx.annotation.StringRes
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.SortField

/*
 * Rótulos (string resources) dos enums de filtro e de ordenação.
 */

@StringRes
fun Orientation.labelRes(): Int =
    when (this) {
        Orientation.PORTRAIT -> R.string.gallery_orientation_portrait
        Orientation.LANDSCAPE -> R.string.gallery_orientation_landscape
        Orientation.SQUARE -> R.string.gallery_orientation_square
        Orientation.UNKNOWN -> R.string.gallery_orientation_unknown
    }

/**
 * Every preset, including CUSTOM, maps to one fixed label; the dates picked for a custom range are
 * not part of this text.
 */
@StringRes
fun DatePreset.labelRes(): Int =
    when (this) {
        DatePreset.ANY -> R.string.gallery_date_any
        DatePreset.TODAY -> R.string.gallery_date_today
        DatePreset.CUSTOM -> R.string.gallery_date_custom
        DatePreset.LAST_7_DAYS -> R.string.gallery_date_7_days
        DatePreset.LAST_30_DAYS -> R.string.gallery_date_30_days
        DatePreset.LAST_365_DAYS -> R.string.gallery_date_365_days
    }

/**
 * Gives only the band's label; the byte bounds for each band come from `SizeBand.range` and are
 * not read here.
 */
@StringRes
fun SizeBand.labelRes(): Int =
    when (this) {
        SizeBand.ANY -> R.string.gallery_size_any
        SizeBand.BELOW_1_MB -> R.string.gallery_size_below_1_mb
        SizeBand.MB_1_TO_10 -> R.string.gallery_size_1_to_10_mb
        SizeBand.MB_10_TO_100 -> R.string.gallery_size_10_to_100_mb
        SizeBand.ABOVE_100_MB -> R.string.gallery_size_above_100_mb
    }

@StringRes
fun SortField.labelRes(): Int =
    when (this) {
        SortField.NAME -> R.string.gallery_sort_name
        SortField.DATE -> R.string.gallery_sort_date
        SortField.SIZE -> R.string.gallery_sort_size
    }
