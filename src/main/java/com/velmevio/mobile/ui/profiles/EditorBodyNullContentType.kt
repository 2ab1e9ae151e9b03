/*
 * A function object that ignores its argument and always returns null, typed as Void?.
 */
package com.velmevio.mobile.ui.profiles

internal object EditorBodyNullContentType : (Any?) -> Void? {
    override fun invoke(p1: Any?) = null
}
