package com.velmevio.mobile.ui.organize

/**
 * What the reconcile pass found: how many decisions it checked and how they turned out.
 */
data class ReconcileSummary(
    /** Decisions inspected. */
    val decided: Int,
    /** Of those, files found completed. */
    val completed: Int,
    /** Of those, files that failed. */
    val failed: Int,
    /** Of those, decisions that could not be verified. */
    val unverified: Int,
    /** Decisions where the file was kept. */
    val kept: Int,
)
