package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * execute 結果。
 */
data class ExecutionResult(
    /** Operation id. */
    val operationId: String,
    /** 逐件結果。 */
    val items: List<ItemResult>,
    /** 是否在到達結尾前被中斷。 */
    val interrupted: Boolean,
    /** 未記錄的來源 ref。 */
    val unrecorded: List<MediaRef> = emptyList(),
) {
    /** state 非 terminal 或未經驗證而失敗的項。 */
    val pending: List<ItemResult> get() = items.filter { isPendingItem(it.state, it.reason) }

    /** 各 state 計數。 */
    val countsByState: Map<ItemState, Int> = ItemState.entries.associateWith { state -> items.count { it.state == state } }

    /** 彙總狀態。若有 unrecorded 或 pending 項，則 NEEDS_VERIFICATION；否則由各件 state 彙總。 */
    val status: OperationStatus = if (unrecorded.isEmpty() && pending.isEmpty()) {
        // Reached only when every item is terminal, none failed unverified, and every ref was recorded.
        summarize(items.map { it.state })
    } else {
        // Any unrecorded ref, non-terminal or unverified item forces this, whatever the other item states are.
        OperationStatus.NEEDS_VERIFICATION
    }
}
