package com.velmevio.mobile.data.organize

/**
 * Falha ao consultar o MediaStore.
 */
class MediaStoreQueryException(
    message: String,
) : IllegalStateException(message)
