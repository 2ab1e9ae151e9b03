/*
 * Chunk upload conflict from 409 or offset_mismatch; expectedOffset may be null.
 */
package com.velmevio.mobile.connect.network

class OffsetConflictException(val expectedOffset: Long?, message: String) :
    ConnectApiException(code = "offset_mismatch", statusCode = 409, message = message)
