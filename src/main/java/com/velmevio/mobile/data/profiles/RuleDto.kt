/*
 * Serializable rule with conditions, a destination path, an enabled flag and a priority; name may
 * be omitted.
 */
package com.velmevio.mobile.data.profiles

import kotlinx.serialization.Serializable

@Serializable
data class RuleDto(
    val id: String,
    val name: String? = null,
    val enabled: Boolean,
    val priority: Int,
    val conditions: List<ConditionDto>,
    val destination: PathDto,
)
