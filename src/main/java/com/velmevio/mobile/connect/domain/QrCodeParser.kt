/*
 * Turns a pairing QR string into QrPairingData, or into a Result failure that holds a ParseError.
 * The checks run in a fixed order: the string is non-empty and parses as a URI, then the scheme,
 * the version, each required query field, the pin's decoded size and finally the expiry against
 * the given clock. The first check that fails decides which error is returned. Query values are
 * URL-decoded once by the private helper before any check reads them.
 */
package com.velmevio.mobile.connect.domain

import com.velmevio.mobile.connect.domain.models.QrPairingData
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * QrCodeParser extrai e valida os payloads de pareamento presentes
 * no QR Code.
 */
object QrCodeParser {

    private const val EXPECTED_SCHEME = "velmevio-connect"
    private const val EXPECTED_VERSION = "v1"

    /**
     * Realiza o parse do conteúdo do QR Code.
     * @param rawUriString A string raw do QR code (ex: URI).
     * @param currentEpochSeconds O timestamp atual para validar a expiração. Omita para usar o System.currentTimeMillis.
     */
    fun parse(
        rawUriString: String,
        currentEpochSeconds: Long = System.currentTimeMillis() / 1000
    ): Result<QrPairingData> {
        val trimmed = rawUriString.trim()
        if (trimmed.isEmpty()) {
            return Result.failure(ParseError.MalformedUri)
        }

        val uri = try {
            URI.create(trimmed)
        } catch (_: Exception) {
            return Result.failure(ParseError.MalformedUri)
        }

        val scheme = uri.scheme
        if (scheme == null || !scheme.equals(EXPECTED_SCHEME, ignoreCase = true)) {
            return Result.failure(ParseError.UnsupportedScheme)
        }

        val version = (uri.host.orEmpty() + uri.path.orEmpty()).trim('/')
        if (version != EXPECTED_VERSION) {
            return Result.failure(ParseError.UnsupportedVersion)
        }

        val query = uri.rawQuery.orEmpty()
        val params = parseQueryParams(query)

        val id = params["id"]
        if (id.isNullOrBlank()) return Result.failure(ParseError.MissingField("id"))

        val name = params["name"]
        if (name.isNullOrBlank()) return Result.failure(ParseError.MissingField("name"))

        val endpointsRaw = params["endpoints"]
        if (endpointsRaw.isNullOrBlank()) return Result.failure(ParseError.MissingField("endpoints"))
        // Blank entries are dropped, so "a, ,b" gives [a, b], while "," gives an empty list and
        // fails as a missing field.
        val endpoints = endpointsRaw.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (endpoints.isEmpty()) return Result.failure(ParseError.MissingField("endpoints"))

        val pin = params["pin"]
        if (pin.isNullOrBlank()) return Result.failure(ParseError.MissingField("pin"))
        // The pin must decode with the basic Base64 alphabet. The undecoded string is what gets
        // stored, not the bytes.
        val pinBytes = try {
            Base64.getDecoder().decode(pin)
        } catch (_: Exception){
            return Result.failure(ParseError.InvalidPin) // invalid base64 encoding.
        }
        // Exactly 32 bytes are required, the size of a SHA-256 digest, which matches the
        // spkiSha256Base64 field it fills.
        if (pinBytes.size != 32) return Result.failure(ParseError.InvalidPin)

        val secret = params["secret"]
        if (secret.isNullOrBlank()) return Result.failure(ParseError.MissingField("secret"))

        val expRaw = params["exp"]
        if (expRaw.isNullOrBlank()) return Result.failure(ParseError.MissingField("exp"))
        // A present but non-numeric exp is reported as MalformedUri, not MissingField.
        val exp = expRaw.toLongOrNull() ?: return Result.failure(ParseError.MalformedUri)

        // The comparison is strict: with exp=1000, a clock of 1000 still passes and 1001 is
        // Expired.
        if (currentEpochSeconds > exp) {
            return Result.failure(ParseError.Expired)
        }

        return Result.success(
            QrPairingData(
                desktopId = id,
                name = name,
                endpoints = endpoints,
                spkiSha256Base64 = pin,
                secret = secret,
                expiresAtEpochSeconds = exp
            )
        )
    }

    private fun parseQueryParams(rawQuery: String?): Map<String, String> {
        if (rawQuery.isNullOrEmpty()) return emptyMap()
        val map = mutableMapOf<String, String>()
        // URLDecoder turns '+' into a space, so a Base64 pin with a raw '+' reaches the decoder
        // altered and fails as InvalidPin unless it was sent as %2B.
        for (pair in rawQuery.split("&")) {
            val idx = pair.indexOf('=')
            // Splitting at the first '=' keeps Base64 padding in values. Pairs with no '=' or an
            // empty key are skipped, and a repeated key keeps its last value.
            if (idx > 0) {
                val k = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8.name())
                val v = URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8.name())
                map[k] = v
            }
        }
        return map
    }

    /**
     * Erros semânticos para QR Codes rejeitados.
     */
    sealed class ParseError(val userMessage: String) : Exception(userMessage) {
        data object UnsupportedScheme : ParseError("Este QR Code não pertence ao VelmeVio Connect.")
        data object UnsupportedVersion : ParseError("Versão do protocolo de conexão não suportada.")
        data object Expired : ParseError("O QR Code de pareamento expirou. Gere um novo QR no computador.")
        data object MalformedUri : ParseError("Formato de QR Code inválido.")
        /**
         * Carrying the field name lets one error type report each of the six required fields
         * separately.
         */
        data class MissingField(val fieldName: String) : ParseError("Campo obrigatório '$fieldName' ausente no QR Code.")
        data object InvalidPin : ParseError("A chave de identidade (PIN) no QR Code é inválida.")
    }
}
