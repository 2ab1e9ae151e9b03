/*
 * Connect API error for a missing or expired token, tagged "unauthorized" with 401.
 */
package com.velmevio.mobile.connect.network

class UnauthorizedException(
    message: String = "Não autorizado ou token expirado.",
) : ConnectApiException("unauthorized", 401, message)
