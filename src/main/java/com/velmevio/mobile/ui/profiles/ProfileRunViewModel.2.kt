package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.ui.organize.UiText
import java.util.Locale

// Traduction d’une exception en texte d’échec et clé de regroupement des destinations.

/** Texte d’échec d’une exécution, traduit au rendu. */
fun profileRunFailureText(error: Throwable): UiText =
  if (error is SecurityException) {
    // A SecurityException is shown as a permission failure, and its own message is ignored.
    UiText.Res(R.string.profile_run_failed_permission)
  } else {
    // A null or blank message falls back to the class simple name, e.g. "IOException".
    UiText.Res(
      R.string.profile_run_failed_detail,
      listOf(error.message?.takeIf { it.isNotBlank() } ?: error.javaClass.simpleName),
    )
  }

/** Clé de regroupement d’une destination (insensible à la casse). */
fun destinationGroupKey(destination: Destination): String =
  "${destination.volume}|${destination.relativePath.lowercase(Locale.ROOT)}"
