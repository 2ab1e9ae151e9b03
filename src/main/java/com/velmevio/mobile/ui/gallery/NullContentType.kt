/*
 * A content-type function that ignores its item and always returns null.
 */
package com.velmevio.mobile.ui.gallery

private val NullContentType: (Any?) -> Nothing? = { null }
