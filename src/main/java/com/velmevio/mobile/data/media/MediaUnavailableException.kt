package com.velmevio.mobile.data.media

/**
 * Exceção para mídia indisponível: carrega o [AccessIssue] estruturado.
 *
 * Lançada por [MediaStoreSource.snapshot] quando a consulta de um lote ao MediaStore falha.
 */
class MediaUnavailableException(
    val issue: AccessIssue,
) : IllegalStateException(
    "Mídia inacessível: ${issue.reason} em ${issue.volume}/${issue.kind}",
)
