package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.organize.Destination

/** Uma regra: condições apontando para um destino. */
data class Rule(
    val id: String,
    val name: String? = null,
    val enabled: Boolean = true,
    val priority: Int,
    val conditions: List<Condition>,
    val destination: Destination,
)
