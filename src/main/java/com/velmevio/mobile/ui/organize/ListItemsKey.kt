/*
 * Key function mapping every list item to null, so none gets a key.
 */
package com.velmevio.mobile.ui.organize

internal object ListItemsKey : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
