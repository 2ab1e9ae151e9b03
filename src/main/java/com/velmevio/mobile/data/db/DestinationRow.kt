package com.velmevio.mobile.data.db

/** Ścieżka docelowa przypisana do operacji. */
data class DestinationRow(val operationId: String, val path: String)
