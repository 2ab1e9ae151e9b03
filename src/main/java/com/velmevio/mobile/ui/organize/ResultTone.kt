package com.velmevio.mobile.ui.organize

/** How a result screen is coloured. */
enum class ResultTone { SUCCESS, WARNING, ERROR, NEUTRAL, PRIMARY }
