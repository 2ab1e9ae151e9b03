package com.velmevio.mobile.ui.gallery

/**
 * File-size bands in bytes for the size filter; [ANY] has no range.
 */
enum class SizeBand(val range: LongRange?) {
    ANY(null),
    /**
     * Exclusive upper bounds make every byte count fall in exactly one band.
     */
    BELOW_1_MB(0L until 1_048_576L),

    MB_1_TO_10(1_048_576L until 10_485_760L),

    MB_10_TO_100(10_485_760L until 104_857_600L),

    ABOVE_100_MB(104_857_600L..Long.MAX_VALUE)
}
