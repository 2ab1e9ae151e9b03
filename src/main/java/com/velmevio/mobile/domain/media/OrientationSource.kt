/*
 * Tells whether a stored orientation was read from the content or set manually.
 */
package com.velmevio.mobile.domain.media

enum class OrientationSource { READ, MANUAL }
