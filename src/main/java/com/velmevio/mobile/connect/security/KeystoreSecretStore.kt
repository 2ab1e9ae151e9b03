/*
 * Encrypts per-desktop Bearer tokens with an AES-GCM key held in AndroidKeyStore and keeps them
 * Base64-encoded in private SharedPreferences under "tok_" plus the desktopId. The key is resolved
 * lazily on the first save or read, so construction opens only the preferences file. Saving stores
 * the IV followed by ciphertext and tag, and reading splits that payload back apart, returning
 * null on any failure. Keystore failures become KeyStoreUnavailableException unless the testing
 * fallback flag is set.
 */
package com.velmevio.mobile.connect.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Armazenamento local criptografado para segredos por desktop (Bearer Token).
 *
 * Implementação:
 * - chave AES-256 no `AndroidKeyStore`
 * - cifragem AES/GCM por segredo (IV + tag embutidos no payload)
 * - persistência em `SharedPreferences` privado da aplicação
 *
 * Fail-closed: lança `KeyStoreUnavailableException` caso o AndroidKeyStore falhe,
 * bloqueando o fallback inseguro em produção.
 */
@Suppress("TooGenericExceptionCaught")
class KeystoreSecretStore(
    context: Context,
    private val keyAlias: String = DEFAULT_KEY_ALIAS,
    /**
     * Habilita o fallback inseguro apenas em ambiente de teste controlado.
     * O padrão é `false` (fail-closed).
     */
    private val allowInsecureFallbackForTesting: Boolean = false,
) : ConnectCredentialStore {
    @Suppress("TooGenericExceptionCaught")
    private val sharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Inicialização lazy: a chave só é carregada ou gerada no primeiro uso.
     */
    private val secretKey: SecretKey by lazy {
        // If key loading throws, the lazy value stays uninitialized and the next access runs
        // getOrCreateSecretKey again.
        getOrCreateSecretKey()
    }

    @Suppress("TooGenericExceptionCaught")
    private fun getOrCreateSecretKey(): SecretKey {
        try {
            val keystore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
            // The key is generated only once per alias, and later instances and app restarts reuse
            // the stored entry, so tokens saved under one keyAlias cannot be read under another.
            if (!keystore.containsAlias(keyAlias)) {
                val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
                // The spec leaves the keystore default of randomized encryption in place, so
                // saveToken lets the cipher choose the IV.
                val keySpec = KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()

                keyGenerator.init(keySpec)
                return keyGenerator.generateKey()
            }

            return keystore.getKey(keyAlias, null) as SecretKey
        } catch (e: Exception) {
            // Fail-closed em produção: lançar exceção específica
            if (!allowInsecureFallbackForTesting) {
                throw KeyStoreUnavailableException(
                    "AndroidKeyStore indisponível ou falhou ao carregar chave '$keyAlias'. Fail-closed em produção.",
                    e,
                )
            }

            // Fallback inseguro derivado deterministicamente para ambientes de teste/não suportados
            val fallbackKeyBytes = keyAlias.toByteArray(Charsets.UTF_8).copyInto(
                ByteArray(32),
                endIndex = keyAlias.toByteArray(Charsets.UTF_8).size.coerceAtMost(32),
            )
            return SecretKeySpec(fallbackKeyBytes, KeyProperties.KEY_ALGORITHM_AES)
        }
    }

    override fun saveToken(desktopId: String, bearerToken: String) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        // Read after init because the provider has just generated a fresh IV, and decryption
        // cannot work without it.
        val iv = cipher.iv
        val encrypted = cipher.doFinal(bearerToken.toByteArray(Charsets.UTF_8))

        // Layout is the IV, then the ciphertext with the GCM tag appended; a 12-byte IV and a
        // 40-byte token give 12 + 40 + 16 = 68 bytes, which encode to 92 Base64 characters.
        val payload = ByteArray(iv.size + encrypted.size)
        iv.copyInto(payload, destinationOffset = 0, startIndex = 0, endIndex = iv.size)
        encrypted.copyInto(payload, destinationOffset = iv.size, startIndex = 0, endIndex = encrypted.size)

        val encoded = Base64.getEncoder().encodeToString(payload)
        // Overwrites any earlier token for the same desktopId; apply() writes to disk
        // asynchronously.
        sharedPreferences.edit().putString("$KEY_TOKEN_PREFIX$desktopId", encoded).apply()
    }

    override fun getToken(desktopId: String): String? {
        // An absent entry returns before the key is touched, so reading an unknown desktop never
        // creates a keystore key.
        val encoded = sharedPreferences.getString("$KEY_TOKEN_PREFIX$desktopId", null) ?: return null

        return try {
            val payload = Base64.getDecoder().decode(encoded)
            // A payload of at most 12 bytes has no ciphertext left after the IV.
            if (payload.size <= GCM_IV_LENGTH_BYTES) return null

            val iv = ByteArray(GCM_IV_LENGTH_BYTES)
            payload.copyInto(iv, destinationOffset = 0, startIndex = 0, endIndex = GCM_IV_LENGTH_BYTES)

            val encrypted = ByteArray(payload.size - GCM_IV_LENGTH_BYTES)
            payload.copyInto(
                encrypted,
                destinationOffset = 0,
                startIndex = GCM_IV_LENGTH_BYTES,
                endIndex = payload.size,
            )

            val cipher = Cipher.getInstance(TRANSFORMATION)
            val paramSpec = GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec)
            // doFinal checks the 128-bit tag, so a modified payload or a different key throws here
            // instead of returning garbage.
            val decrypted = cipher.doFinal(encrypted)
            String(decrypted, Charsets.UTF_8)
        } catch (_: Exception) {
            // Bad Base64, a tag failure and even KeyStoreUnavailableException from the lazy key
            // all end as null, the same result as a missing token.
            null
        }
    }

    override fun deleteToken(desktopId: String) {
        sharedPreferences.edit().remove("$KEY_TOKEN_PREFIX$desktopId").apply()
    }

    /**
     * Removes every entry in this preferences file; the keystore key itself is kept.
     */
    override fun clearAll() {
        sharedPreferences.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "velmevio_connect_credentials"
        private const val KEY_TOKEN_PREFIX = "tok_"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val GCM_IV_LENGTH_BYTES = 12
        private const val GCM_TAG_LENGTH_BITS = 128
        private const val DEFAULT_KEY_ALIAS = "velmevio_connect_master_key"
    }
}
