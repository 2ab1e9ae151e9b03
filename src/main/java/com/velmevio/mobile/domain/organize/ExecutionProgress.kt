package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaRef

/**
 * 執行進度回報。
 */
data class ExecutionProgress(
    /** 已處理件數。 */
    val done: Int,
    /** 應處理總件數。 */
    val total: Int,
    /** 剛處理的來源 ref。 */
    val ref: MediaRef,
    /** 該件狀態。 */
    val state: ItemState,
)
