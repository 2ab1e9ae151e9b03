package com.velmevio.mobile.ui.organize

/** Maps every item to null. */
internal object DetailItemsKey : (Any) -> Nothing? {
    /**
     * The argument is ignored, so the result never depends on the item.
     */
    override fun invoke(item: Any) = null
}
