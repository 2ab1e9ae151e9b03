/*
 * Returns null for every item, so all items share one content type.
 */
package com.velmevio.mobile.connect.ui

internal object NullContentType2 : Function1<Any?, Void?> {

  override fun invoke(key: Any?): Void? = null
}
