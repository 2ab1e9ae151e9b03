package com.velmevio.mobile.domain.profiles

/** Erros de modelo: montagem de valores inválida. */
sealed interface ModelError {
    /** Nenhum valor informado. */
    data object NoValues : ModelError
    /** Mais valores do que o operador aceita. */
    data class TooManyValues(val operator: ConditionOperator) : ModelError
    /** Extensão vazia ou com caractere inválido (espaço, barra, `*`, `?`, ponto interno). */
    data class InvalidExtension(val raw: String) : ModelError
    /** Volume em branco ou com `.`/`..` nos segmentos. */
    data class InvalidFolder(val raw: String) : ModelError
    /** Operador fora do conjunto permitido para o campo. */
    data class OperatorNotAllowed(
        val field: ConditionField,
        val operator: ConditionOperator,
    ) : ModelError
    /** Tipo do valor não combina com o campo. */
    data class ValueTypeMismatch(val field: ConditionField) : ModelError
}
