/*
 * Exception for the Connect API that carries an error code and an HTTP status.
 */
package com.velmevio.mobile.connect.network

open class ConnectApiException(
    val code: String?,
    val statusCode: Int,
    message: String,
) : Exception(message)
