package com.velmevio.mobile.domain.profiles

/** The phase a build fault arose in. */
enum class BuildPhase {
    /**
     * The listing phase, as distinct from reading one item's orientation.
     */
    LISTING,

    /** Reading the orientation of an item. */
    READING_ORIENTATION,
}
