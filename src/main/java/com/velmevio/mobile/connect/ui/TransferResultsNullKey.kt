package com.velmevio.mobile.connect.ui

// Default content type: every item maps to null.
object TransferResultsNullKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
