package com.velmevio.mobile.ui.profiles

/** Phase de chargement de la liste des profils. */
enum class ProfilesPhase { LOADING, ERROR, EMPTY, READY }
