package com.velmevio.mobile.data.location

/**
 * Sinaliza que o reverse-geocoding não conseguiu produzir um resultado por falta de
 * disponibilidade do geocodificador — ausente no aparelho, sem resposta, ou erro reportado pela
 * própria consulta. NÃO é usado para "ponto válido mas sem endereço conhecido": essa situação
 * volta como [com.velmevio.mobile.domain.location.GeocodeAnswer] com campos nulos.
 */
class GeocoderUnavailableException(message: String, cause: Throwable? = null) : Exception(message, cause)
