/*
 * Serializable source entry holding a folder path and a recursive flag.
 */
package com.velmevio.mobile.data.profiles

import kotlinx.serialization.Serializable

@Serializable
data class SourceDto(
    val folder: PathDto,
    val recursive: Boolean,
)
