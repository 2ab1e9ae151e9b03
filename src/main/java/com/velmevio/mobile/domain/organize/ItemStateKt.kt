@file:JvmName("ItemStateKt")

package com.velmevio.mobile.domain.organize

/**
 * Transições permitidas entre estados de item; estados terminais não têm saída.
 */
private val TRANSITIONS: Map<ItemState, Set<ItemState>> = mapOf(
    ItemState.PLANNED to setOf(ItemState.AWAITING_AUTHORIZATION, ItemState.SKIPPED, ItemState.CANCELLED),
    ItemState.AWAITING_AUTHORIZATION to setOf(
        ItemState.RUNNING,
        ItemState.SKIPPED,
        ItemState.CANCELLED,
        ItemState.FAILED,
        ItemState.COMPLETED,
    ),
    ItemState.RUNNING to setOf(ItemState.COMPLETED, ItemState.FAILED),
    ItemState.COMPLETED to emptySet(),
    ItemState.SKIPPED to emptySet(),
    ItemState.FAILED to emptySet(),
    ItemState.CANCELLED to emptySet(),
)

/**
 * getValue cannot throw here, because TRANSITIONS has an entry for every ItemState.
 */
fun canTransition(from: ItemState, to: ItemState): Boolean = to in TRANSITIONS.getValue(from)

/**
 * Itens pulados não impedem [OperationStatus.COMPLETED]; basta um item concluído para a operação não ser
 * [OperationStatus.NOTHING_COMPLETED].
 */
fun summarize(states: Collection<ItemState>): OperationStatus = when {
    // This is checked first, so one non-terminal item keeps the operation IN_PROGRESS. An empty
    // collection ends as NOTHING_COMPLETED.
    states.any { !it.isTerminal } -> OperationStatus.IN_PROGRESS
    // For example, [COMPLETED, SKIPPED] gives COMPLETED, while [COMPLETED, FAILED] gives
    // PARTIALLY_COMPLETED.
    states.any { it == ItemState.COMPLETED } ->
        if (states.all { it == ItemState.COMPLETED || it == ItemState.SKIPPED }) {
            OperationStatus.COMPLETED
        } else {
            OperationStatus.PARTIALLY_COMPLETED
        }
    else -> OperationStatus.NOTHING_COMPLETED
}

/**
 * This returns false for null and for any reason other than a NOT_VERIFIED MoveFailure.
 */
fun ItemReason?.isNotVerified(): Boolean = this is MoveFailure && reason == FailureReason.NOT_VERIFIED

/**
 * Além das transições normais, permite FAILED→COMPLETED quando a falha foi `NOT_VERIFIED`.
 */
fun canReconcile(from: ItemState, reason: ItemReason?, to: ItemState): Boolean = canTransition(from, to) ||
    (
        from == ItemState.FAILED &&
            reason.isNotVerified() &&
            to == ItemState.COMPLETED
        )

/**
 * Item ainda não terminal, ou que falhou sem verificação.
 */
fun isPendingItem(state: ItemState, reason: ItemReason?): Boolean = !state.isTerminal || reason.isNotVerified()
