package com.velmevio.mobile.ui.organize

/** A tone, the icon that stands for it, and its label resource. */
data class ItemStyle(val tone: ResultTone, val icon: ResultIcon, val labelRes: Int)
