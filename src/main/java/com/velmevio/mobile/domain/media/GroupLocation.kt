package com.velmevio.mobile.domain.media

/**
 * Categoria de local de um grupo.
 */
enum class GroupLocation { STATE, UNIDENTIFIED, ABROAD, PENDING, NONE }
