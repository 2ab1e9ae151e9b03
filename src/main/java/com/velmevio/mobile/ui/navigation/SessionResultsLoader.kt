package com.velmevio.mobile.ui.navigation

import com.velmevio.mobile.connect.ConnectDependencies
import com.velmevio.mobile.connect.network.dtos.FileResultItemDto

/**
 * Carrega a lista de resultados por arquivo de uma sessão
 * ([fetchSessionResults][com.velmevio.mobile.connect.transfer.TransferCoordinator.fetchSessionResults]).
 *
 * Resolve o dispositivo pareado da sessão **na hora**, a partir do `desktopId` que já
 * está no banco.
 */
class SessionResultsLoader(
    private val deps: ConnectDependencies,
) {
    /**
     * The desktop is looked up again on every call, so unpairing between calls makes the next call
     * fail.
     */
    suspend operator fun invoke(sessionId: String): Result<List<FileResultItemDto>> {
        // Sessão ausente ou desktop não mais pareado resultam na mesma falha.
        val desktop = deps.connectDao.getSession(sessionId)?.let { session ->
            deps.pairedDesktopRepository.getPairedDesktop(session.desktopId)
        } ?: return Result.failure(IllegalStateException("Computador da sessão não está mais pareado."))
        // The coordinator's Result is returned as it comes, failures included.
        return deps.transferCoordinator.fetchSessionResults(desktop, sessionId)
    }
}
