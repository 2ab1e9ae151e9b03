package com.velmevio.mobile.domain.organize

/** Motivo de um item do plano; a mensagem padrão vem de [PlanIssueKind]. */
data class PlanIssue(
    val kind: PlanIssueKind,
    override val message: String = kind.defaultMessage,
) : ItemReason
