package com.velmevio.mobile.connect.deeplink

import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Estado em memória do deep-link de pareamento pendente, com CONFIRMAÇÃO
 * obrigatória do usuário antes de aplicar (sem auto-aplicar o token de um
 * link recebido de um app externo).
 *
 * Não persiste nada; o `toString` dos estados não revela o link.
 */
class PendingPairingLink {
    sealed interface Pending {
        data object None : Pending

        /** Recebido mas ainda não confirmado pelo usuário — não aplicado. */
        class AwaitingConfirmation(val link: String) : Pending {
            /**
             * The override keeps the link, and its token, out of logs that a data class would
             * print.
             */
            override fun toString(): String = "AwaitingConfirmation(<redigido>)"
        }

        /** Confirmado pelo usuário; pronto para ser aplicado. */
        class Confirmed(val link: String) : Pending {
            override fun toString(): String = "Confirmed(<redigido>)"
        }
    }

    private val _state = MutableStateFlow<Pending>(Pending.None)
    val state: StateFlow<Pending> = _state.asStateFlow()

    /**
     * A new offer replaces any pending or already confirmed link, so only the latest link is held.
     */
    fun offer(link: String) {
        _state.value = Pending.AwaitingConfirmation(link)
    }

    /** Usuário aprovou o deep-link pendente; só age se ainda aguardava confirmação. */
    fun confirm() {
        val current = _state.value
        // Confirm does nothing from None or Confirmed, so a repeated confirm cannot resurrect a
        // discarded link.
        if (current is Pending.AwaitingConfirmation) {
            _state.value = Pending.Confirmed(current.link)
        }
    }

    fun discard() {
        _state.value = Pending.None
    }

    /**
     * Aceita um deep-link de `Intent` APENAS se tiver o esquema de pareamento;
     * retorna se foi recebido. Seguro contra intents nulos/estranhos.
     */
    fun acceptFromIntent(intent: Intent?): Boolean {
        if (intent == null) return false
        // Rejected intents return early and leave the current state untouched.
        val link = PairingDeepLink.fromIntent(intent.action, intent.dataString) ?: return false
        offer(link)
        return true
    }
}
