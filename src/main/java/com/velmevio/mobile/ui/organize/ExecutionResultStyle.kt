package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.OperationStatus
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Traduz os fatos de uma execução em **distintivo visual** (icone + título +
 * corpo + tom). As telas não decidem tom de cor nem icone — recebem este valor
 * pronto. Estados distintos nunca colapsam num mesmo distintivo.
 *
 * Texto é sempre recurso de string (`R.string`) — nunca concatenação.
 */

/** Onde a execução está enquanto roda. */
fun stageStyleOf(stage: ExecutionStage): StageStyle = when (stage) {
    ExecutionStage.PREPARING -> StageStyle(
        ResultTone.PRIMARY,
        ResultIcon.PENDING,
        R.string.exec_stage_preparing_title,
        R.string.exec_stage_preparing_body,
    )
    ExecutionStage.AWAITING_AUTHORIZATION -> StageStyle(
        ResultTone.WARNING,
        ResultIcon.LOCK,
        R.string.exec_stage_awaiting_title,
        R.string.exec_stage_awaiting_body,
    )
    ExecutionStage.MOVING -> StageStyle(
        ResultTone.PRIMARY,
        ResultIcon.MOVE,
        R.string.exec_stage_moving_title,
        R.string.exec_stage_moving_body,
    )
}

/**
 * Distintivo de um desfecho conhecido. [outcome] nulo significa que a execução
 * ainda não começou.
 */
fun resultStyleOf(outcome: ExecutionOutcome?, counts: ExecutionCounts): ResultStyle = when (outcome) {
    // No outcome yet is shown as an error, not as a neutral pending state.
    null -> ResultStyle(
        ResultTone.ERROR,
        ResultIcon.ERROR,
        R.string.result_title_not_started,
        R.string.result_body_not_started,
    )

    ExecutionOutcome.ALL_DONE -> ResultStyle(
        ResultTone.SUCCESS,
        ResultIcon.CHECK,
        R.string.result_title_all_done,
        R.string.result_body_all_done,
    )

    // Failures alone decide the tone here. One failed item turns a partial result into an error,
    // and with zero failures it stays a warning.
    ExecutionOutcome.PARTIAL -> if (counts.failed > 0) {
        ResultStyle(ResultTone.ERROR, ResultIcon.ERROR, R.string.result_title_with_errors, R.string.result_body_with_errors)
    } else {
        ResultStyle(ResultTone.WARNING, ResultIcon.WARNING, R.string.result_title_partial, R.string.result_body_partial)
    }

    ExecutionOutcome.CANCELLED -> ResultStyle(
        ResultTone.WARNING,
        ResultIcon.CANCEL,
        R.string.result_title_cancelled,
        R.string.result_body_cancelled,
    )

    ExecutionOutcome.INTERRUPTED -> ResultStyle(
        ResultTone.ERROR,
        ResultIcon.ERROR,
        R.string.result_title_interrupted,
        R.string.result_body_interrupted,
    )

    // This uses the same split as PARTIAL: nothing moved with failures is an error, and without
    // failures it is only a warning.
    ExecutionOutcome.NOTHING_MOVED -> if (counts.failed > 0) {
        ResultStyle(ResultTone.ERROR, ResultIcon.ERROR, R.string.result_title_nothing_errors, R.string.result_body_nothing_errors)
    } else {
        ResultStyle(ResultTone.WARNING, ResultIcon.WARNING, R.string.result_title_nothing_moved, R.string.result_body_nothing_moved)
    }

    ExecutionOutcome.AUTHORIZATION_DENIED -> ResultStyle(
        ResultTone.WARNING,
        ResultIcon.LOCK,
        R.string.result_title_auth_denied,
        R.string.result_body_auth_denied,
    )
    ExecutionOutcome.AUTHORIZATION_CANCELLED -> ResultStyle(
        ResultTone.WARNING,
        ResultIcon.LOCK,
        R.string.result_title_auth_cancelled,
        R.string.result_body_auth_cancelled,
    )
    // All three authorization outcomes share the lock icon, and only this one uses the error tone,
    // so tone and text tell them apart.
    ExecutionOutcome.AUTHORIZATION_FAILED -> ResultStyle(
        ResultTone.ERROR,
        ResultIcon.LOCK,
        R.string.result_title_auth_failed,
        R.string.result_body_auth_failed,
    )
    ExecutionOutcome.NEEDS_VERIFICATION -> ResultStyle(
        ResultTone.WARNING,
        ResultIcon.PENDING,
        R.string.result_title_needs_verification,
        R.string.result_body_needs_verification,
    )
}

/**
 * Distintivo para qualquer [ExecutionUiState]. `FAILED` com desfecho já escolhido
 * cai no distintivo de interrupção; fora disso o desfecho comanda.
 */
fun executionStyleOf(state: ExecutionUiState): ResultStyle = when {
    // Once the phase is FAILED, any outcome already chosen is replaced by the interruption badge.
    // FAILED with a null outcome falls through to the not-started badge.
    state.phase == ExecutionPhase.FAILED && state.outcome != null ->
        ResultStyle(
            ResultTone.ERROR,
            ResultIcon.ERROR,
            R.string.result_title_interrupted,
            R.string.result_body_interrupted,
        )
    else -> resultStyleOf(state.outcome, state.counts)
}

/**
 * Distintivo do STATUS durável de uma operação no histórico. Estados distintos
 * não colapsam: concluído não é concluído com erros, que não é "nada concluído",
 * que não é pendente de verificação.
 */
fun operationStyleOf(status: OperationStatus, counts: Map<ItemState, Int>): OperationStyle {
    // A FAILED key absent from the map counts as zero failures.
    val failed = counts[ItemState.FAILED] ?: 0
    return when (status) {
        OperationStatus.IN_PROGRESS -> OperationStyle(
            ResultTone.PRIMARY,
            ResultIcon.PENDING,
            R.string.history_status_in_progress,
        )
        OperationStatus.COMPLETED -> OperationStyle(
            ResultTone.SUCCESS,
            ResultIcon.CHECK,
            R.string.history_status_completed,
        )
        OperationStatus.PARTIALLY_COMPLETED -> if (failed > 0) {
            OperationStyle(ResultTone.ERROR, ResultIcon.ERROR, R.string.history_status_with_errors)
        } else {
            OperationStyle(ResultTone.WARNING, ResultIcon.WARNING, R.string.history_status_partial)
        }
        OperationStatus.NOTHING_COMPLETED -> if (failed > 0) {
            OperationStyle(ResultTone.ERROR, ResultIcon.ERROR, R.string.history_status_nothing_errors)
        } else {
            OperationStyle(ResultTone.WARNING, ResultIcon.WARNING, R.string.history_status_nothing)
        }
        OperationStatus.NEEDS_VERIFICATION -> OperationStyle(
            ResultTone.WARNING,
            ResultIcon.PENDING,
            R.string.history_status_needs_verification,
        )
    }
}

/** Distintivo de um arquivo, pelo estado do seu registro. */
fun itemStyleOf(state: ItemState): ItemStyle = when (state) {
    ItemState.COMPLETED -> ItemStyle(ResultTone.SUCCESS, ResultIcon.CHECK, R.string.exec_state_completed)
    ItemState.SKIPPED -> ItemStyle(ResultTone.WARNING, ResultIcon.SKIP, R.string.exec_state_skipped)
    ItemState.FAILED -> ItemStyle(ResultTone.ERROR, ResultIcon.ERROR, R.string.exec_state_failed)
    // Cancelled items use the neutral tone, not the warning tone used for skipped ones.
    ItemState.CANCELLED -> ItemStyle(ResultTone.NEUTRAL, ResultIcon.CANCEL, R.string.exec_state_cancelled)
    ItemState.PLANNED -> ItemStyle(ResultTone.NEUTRAL, ResultIcon.PENDING, R.string.exec_state_planned)
    ItemState.AWAITING_AUTHORIZATION -> ItemStyle(ResultTone.WARNING, ResultIcon.LOCK, R.string.exec_state_awaiting)
    ItemState.RUNNING -> ItemStyle(ResultTone.PRIMARY, ResultIcon.MOVE, R.string.exec_state_running)
}

/**
 * Próximo estágio visível a partir do último [state] visto. Só avança ou sustenta:
 * um registro tardio (como [ItemState.AWAITING_AUTHORIZATION] chegando depois de
 * "Movendo") nunca arrasta o estágio de volta para "Aguardando autorização".
 */
fun nextStage(current: ExecutionStage, state: ItemState): ExecutionStage = when (state) {
    // A late awaiting record that arrives after MOVING keeps MOVING. From PREPARING or
    // AWAITING_AUTHORIZATION, the stage becomes AWAITING_AUTHORIZATION.
    ItemState.AWAITING_AUTHORIZATION -> if (current == ExecutionStage.MOVING)
        current
    else ExecutionStage.AWAITING_AUTHORIZATION
    // RUNNING jumps to MOVING from any stage, including straight from PREPARING.
    ItemState.RUNNING -> ExecutionStage.MOVING
    else -> current
}

/**
 * Classifica o dia de um instante em relação a `nowMs` no fuso [zone].
 * "Ontem" é o dia calendário anterior, não 24 horas antes.
 */
fun dayRelationOf(epochMs: Long, nowMs: Long, zone: ZoneId): DayRelation {
    // Both instants become calendar dates in the same zone, so the time of day is ignored. For
    // example, 23:58 and 00:01 of the next day are only three minutes apart but count as
    // YESTERDAY.
    val day = Instant.ofEpochMilli(epochMs).atZone(zone).toLocalDate()
    val today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
    return when (day) {
        today -> DayRelation.TODAY
        // minusDays crosses month and year edges, so with today on 1 March the last day of
        // February is YESTERDAY. Dates after today fall into OTHER.
        today.minusDays(1) -> DayRelation.YESTERDAY
        else -> DayRelation.OTHER
    }
}
