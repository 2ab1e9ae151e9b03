/*
 * Closed set of pairing outcomes, so a when over them can be exhaustive without an else branch.
 */
package com.velmevio.mobile.connect.network

sealed interface PairPollResult {
    data object PendingApproval : PairPollResult
    data object Rejected : PairPollResult
    data object Expired : PairPollResult
    /**
     * The only outcome that carries a bearer token and a desktop id.
     */
    data class Approved(
        val bearerToken: String,
        val desktopId: String,
    ) : PairPollResult

    /**
     * Erro informado pelo backend, com código opcional.
     */
    data class Error(
        val message: String,
        val code: String? = null,
    ) : PairPollResult

    /**
     * Falha transitória de rede.
     */
    data class TransientNetworkError(
        val message: String,
    ) : PairPollResult
}
