package com.velmevio.mobile.domain.profiles

/** Resultado explícito de fábricas do domínio: inválido nunca vira valor sentinela, só ramo `Rejected`. */
sealed interface ModelResult<out T> {
    data class Ok<T>(val value: T) : ModelResult<T>
    /**
     * Its Nothing type lets Rejected stand for any ModelResult<T> through covariance.
     */
    data class Rejected(val error: ModelError) : ModelResult<Nothing>
}
