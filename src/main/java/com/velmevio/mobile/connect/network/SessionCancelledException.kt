/*
 * Connect API error for a session cancelled on the computer, tagged "session_cancelled" with 409.
 */
package com.velmevio.mobile.connect.network

class SessionCancelledException(
    message: String = "Sessão cancelada no computador.",
) : ConnectApiException("session_cancelled", 409, message)
