package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaRef

/**
 * 歷史檢視用的移動項。
 */
data class HistoryItem(
    /** 所屬操作 id。 */
    val operationId: String,
    /** Item identity。 */
    val ref: MediaRef,
    /** Source folder identity。 */
    val sourceFolder: FolderRef,
    /** Source 文件名稱。 */
    val sourceName: String,
    /** Destination identity。 */
    val target: Destination,
    /** Target 文件名稱。 */
    val targetName: String,
    /** 該項狀態。 */
    val state: ItemState,
    /** 狀態原因；無則 `null`。 */
    val reason: ItemReason?,
    /** 移動後的新 ref；`null` 若無。 */
    val newRef: MediaRef?,
    /** 更新時間（毫秒）。 */
    val updatedAtMs: Long,
    /** 操作前 source 大小/修改時間快照；未知則 `null`。 */
    val sourceSizeBytes: Long? = null,
    val sourceDateModifiedMs: Long? = null,
)
