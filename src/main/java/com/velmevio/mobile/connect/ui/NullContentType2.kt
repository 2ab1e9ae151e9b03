package com.velmevio.mobile.connect.ui

/**
 * Returns null for any key, giving every item the same content type.
 */
private object NullContentType2 : Function1<Any?, Void?> {

  override fun invoke(key: Any?): Void? = null
}
