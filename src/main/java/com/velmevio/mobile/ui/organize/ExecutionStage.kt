package com.velmevio.mobile.ui.organize

/**
 * Estágio visível para o usuário. `AWAITING_AUTHORIZATION` nunca é tratado como
 * "movendo".
 */
enum class ExecutionStage { PREPARING, AWAITING_AUTHORIZATION, MOVING }
