package com.velmevio.mobile.connect.security

/**
 * Contrato de armazenamento seguro de credenciais por desktop.
 *
 * - `saveToken` criptografa e persiste o Bearer Token
 * - `getToken` recupera o Bearer Token já descriptografado (ou null)
 * - `deleteToken` remove credencial individual
 * - `clearAll` apaga todas as credenciais persistidas
 *
 * Nunca logar plaintext de token no logcat/Timber.
 */
interface ConnectCredentialStore {
    /**
     * Tokens are stored per desktop id, so saving again for the same id replaces the earlier
     * token.
     */
    fun saveToken(desktopId: String, bearerToken: String)
    /**
     * A null result means no token can be returned for this desktop id, and callers must handle
     * it.
     */
    fun getToken(desktopId: String): String?
    fun deleteToken(desktopId: String)
    fun clearAll()
}
