/*
 * Error returned when a chunk upload gets 403 or device_revoked.
 */
package com.velmevio.mobile.connect.network

class DeviceRevokedException(
    message: String = "Dispositivo revogado pelo computador.",
) : ConnectApiException(code = "device_revoked", statusCode = 403, message = message)
