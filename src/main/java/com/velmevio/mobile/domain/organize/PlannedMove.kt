package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef

/**
 * Um item (snapshot imutável) com o destino resolvido e um `targetName`
 * já final.
 *
 * Invariantes: um item do plano é **somente PLANNED** ou **SKIPPED (com
 * motivo)**; um item PLANNED nunca tem motivo.
 *
 * Nome de destino é sempre nome simples (sem `/` ou `\`) e não vazio.
 */
data class PlannedMove(
    val snapshot: MediaItem,
    val target: Destination,
    val targetName: String,
    val state: ItemState,
    val issue: PlanIssue?,
) {
    init {
        require(state == ItemState.PLANNED || state == ItemState.SKIPPED) {
            "plano só contém PLANNED ou SKIPPED"
        }
        // Boolean equality acts as "if and only if": SKIPPED without an issue, or PLANNED with
        // one, throws IllegalArgumentException at construction.
        require((state == ItemState.SKIPPED) == (issue != null)) {
            "SKIPPED exige motivo; PLANNED não tem motivo"
        }
        // isNotBlank also rejects names made only of whitespace, e.g. "  "; any slash or backslash
        // would make the name a path.
        require(targetName.isNotBlank() &&
            !targetName.contains('/') &&
            !targetName.contains('\\')) {
            "nome de destino inválido: '$targetName'"
        }
    }

    val ref: MediaRef get() = snapshot.ref

    /**
     * Intenção de renomear: verdadeiro só para um item PLANNED cujo
     * `targetName` difere do nome original do snapshot. Um item SKIPPED
     * nunca é "renamed".
     */
    val renamed: Boolean get() =
        state == ItemState.PLANNED && targetName != snapshot.displayName
}
