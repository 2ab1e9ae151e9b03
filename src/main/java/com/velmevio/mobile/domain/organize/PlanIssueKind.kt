/*
 * Typed reasons for blocking or flagging a plan item, each with the default Portuguese message
 * that PlanIssue uses when no message is given. OrganizationPlanner emits only the first four
 * kinds.
 */
package com.velmevio.mobile.domain.organize

/** Motivo tipado de bloqueio/aviso (a mensagem default é PT-BR). */
enum class PlanIssueKind(val defaultMessage: String) {
    VOLUME_UNSUPPORTED("Volume não suportado nesta versão"),
    DESTINATION_NOT_ALLOWED("Destino não permitido para este tipo de mídia"),
    SAME_AS_TARGET("Já está no destino"),
    NAME_CONFLICT_SKIPPED("Já existe arquivo com o mesmo nome no destino (política: pular)"),
    /**
     * The kinds from here onward concern checks of the source, the target, confirmation,
     * authorization and cancellation.
     */
    SOURCE_MISSING("Arquivo não existe mais"),
    SOURCE_CHANGED("Arquivo mudou desde a prévia"),
    SOURCE_UNVERIFIABLE("Não foi possível verificar o arquivo"),
    TARGET_NAME_TAKEN("Destino passou a ter arquivo com o mesmo nome"),
    TARGET_UNVERIFIABLE("Não foi possível verificar o destino"),
    NOT_CONFIRMED("Não confirmado na prévia"),
    AUTHORIZATION_DENIED("Permissão de escrita negada"),
    AUTHORIZATION_CANCELLED("Autorização de escrita cancelada"),
    OPERATION_CANCELLED("Operação cancelada antes deste item"),
    BATCH_INTERRUPTED("Lote interrompido por erro global"),
}
