/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.velmevio.mobile.ui.profiles

internal object NullLazyContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
