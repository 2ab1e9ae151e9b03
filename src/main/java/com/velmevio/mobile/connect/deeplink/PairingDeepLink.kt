package com.velmevio.mobile.connect.deeplink

import com.velmevio.mobile.connect.domain.QrCodeParser
import java.net.URI

/**
 * Extrai, de forma pura e testável (sem Android `Intent`), a string do link de
 * pareamento recebido por deep-link, e decide o desfecho (aplicar ou recusar).
 *
 * Reusa [QrCodeParser] como validador único — não duplica a validação.
 */
object PairingDeepLink {
    const val SCHEME = "velmevio-connect"
    const val ACTION_VIEW = "android.intent.action.VIEW"

    /** Defesa em profundidade: link absurdamente grande nunca chega perto do decoder. */
    private const val MAX_LINK_LENGTH = 4_096

    /**
     * Extrai a string do link de um `ACTION_VIEW` com o esquema de pareamento;
     * `null` para intents sem `data`, com outro esquema, fora de VIEW ou grandes
     * demais. Nunca lança.
     */
    fun fromIntent(
        action: String?,
        data: String?,
    ): String? {
        // Only VIEW intents qualify. A null action also fails this comparison.
        if (action != ACTION_VIEW) return null
        val link = data?.trim().orEmpty()
        // The size check runs before any URI parsing, so oversized input is never parsed.
        // Whitespace-only data trims to empty and is refused.
        if (link.isEmpty() || link.length > MAX_LINK_LENGTH) return null
        val scheme =
            try {
                // URI.create throws IllegalArgumentException on malformed input. Catching it keeps
                // fromIntent from throwing, and a link with no scheme yields null and is refused.
                URI.create(link).scheme
            } catch (e: IllegalArgumentException) {
                null
            }
        // The scheme match ignores case, so "VelmeVio-Connect:..." is accepted. The trimmed
        // link is returned as is.
        return if (SCHEME.equals(scheme, ignoreCase = true)) link else null
    }

    /** Por que um deep-link foi recusado em vez de aplicado. */
    enum class Reason { CONNECT_UNAVAILABLE, EXPIRED, UNSUPPORTED_VERSION, INVALID }

    /** Desfecho da leitura do link. */
    sealed interface Decision {
        /** Pronto para aplicar. */
        data class Ready(val desktopName: String, val primaryEndpoint: String) : Decision

        /** Recusado; nenhum token é exposto. */
        data class Rejected(val reason: Reason) : Decision
    }

    /**
     * Decide o desfecho: sem Connect disponível é recusado; inválido, expirado
     * ou de versão desconhecida é recusado com o motivo; link válido fica pronto.
     */
    fun decide(
        link: String,
        connectAvailable: Boolean,
        nowEpochSeconds: Long = System.currentTimeMillis() / 1000L,
    ): Decision {
        // Availability is checked before parsing, so with Connect off even a malformed link
        // reports CONNECT_UNAVAILABLE.
        if (!connectAvailable) {
            return Decision.Rejected(Reason.CONNECT_UNAVAILABLE)
        }
        // Only the first endpoint is kept as primary.
        return QrCodeParser.parse(link, nowEpochSeconds).fold(
            onSuccess = { code ->
                Decision.Ready(
                    desktopName = code.name,
                    primaryEndpoint = code.endpoints.first(),
                )
            },
            onFailure = { error ->
                val reason =
                    when (error) {
                        // Any parse error other than these two maps to INVALID.
                        QrCodeParser.ParseError.Expired -> Reason.EXPIRED
                        QrCodeParser.ParseError.UnsupportedVersion -> Reason.UNSUPPORTED_VERSION
                        else -> Reason.INVALID
                    }
                Decision.Rejected(reason)
            },
        )
    }
}
