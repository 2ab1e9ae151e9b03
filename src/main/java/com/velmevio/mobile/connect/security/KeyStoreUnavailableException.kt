/*
 * Signals that the AndroidKeyStore key could not be loaded or created.
 */
package com.velmevio.mobile.connect.security

class KeyStoreUnavailableException(
    message: String = "AndroidKeyStore indisponível no dispositivo.",
    cause: Throwable? = null,
) : RuntimeException(message, cause)
