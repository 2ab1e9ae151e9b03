package com.velmevio.mobile.domain.media

/** Orientação do conteúdo (não do monitor). */
enum class Orientation { PORTRAIT, LANDSCAPE, SQUARE, UNKNOWN }
