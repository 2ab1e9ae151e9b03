/*
 * Bundles the plan-building, execution and reconcile use cases with the operation history and
 * media repository into one holder. Its read-only properties keep each reference fixed after
 * construction.
 */
package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.organize.BuildManualPlanUseCase
import com.velmevio.mobile.domain.organize.ExecuteOrganizationUseCase
import com.velmevio.mobile.domain.organize.OperationHistory
import com.velmevio.mobile.domain.organize.ReconcileUseCase

class OrganizeDependencies(
    val buildPlan: BuildManualPlanUseCase,
    val execute: ExecuteOrganizationUseCase,
    val reconcile: ReconcileUseCase,
    val history: OperationHistory,
    val repository: MediaRepository
)
