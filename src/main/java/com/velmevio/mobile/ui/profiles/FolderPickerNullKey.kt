/*
 * A key function that ignores its argument and always returns null.
 */
package com.velmevio.mobile.ui.profiles

internal object FolderPickerNullKey : (Any?) -> Void? {
    override fun invoke(p1: Any?) = null
}
