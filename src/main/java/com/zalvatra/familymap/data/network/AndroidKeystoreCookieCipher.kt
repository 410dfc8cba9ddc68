/*
 * Implements CookieCipher with an AES-256 GCM key held in the Android keystore under keyAlias, and
 * leaves the envelope format to AesGcmCookieEnvelope. encrypt creates the key on first use. A
 * failed encryption or decryption deletes the key, so values sealed under it can no longer be
 * opened, and decrypt returns null until encrypt creates a new key.
 */
package com.zalvatra.familymap.data.network

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class AndroidKeystoreCookieCipher(
    private val keyAlias: String,
) : CookieCipher {
    private val keyLock = Any()

    override fun isEncrypted(value: String): Boolean = AesGcmCookieEnvelope.isEnvelope(value)

    override fun encrypt(plaintext: String): String? {
        // The return inside this inline lambda leaves encrypt on success, so only a failure
        // reaches the key reset below.
        runCatching {
            return AesGcmCookieEnvelope.seal(getOrCreateKey(), plaintext)
        }
        // Drop the unusable key and retry once with a fresh one; null if that fails too.
        deleteKeySilently()
        return runCatching { AesGcmCookieEnvelope.seal(getOrCreateKey(), plaintext) }.getOrNull()
    }

    override fun decrypt(value: String): String? {
        // If no key exists under the alias, nothing could open the value, so null is returned and
        // the keystore is left as it is.
        val key = runCatching { existingKey() }.getOrNull() ?: return null
        val decrypted = runCatching {
            AesGcmCookieEnvelope.open(key, value)
        }
        if (decrypted.isFailure) deleteKeySilently()
        return decrypted.getOrNull()
    }

    private fun existingKey(): SecretKey? =
        loadKeyStore().getKey(keyAlias, null) as? SecretKey

    /**
     * The lock keeps concurrent first calls from each generating a key under the same alias.
     */
    private fun getOrCreateKey(): SecretKey = synchronized(keyLock) {
        existingKey()?.let { return@synchronized it }

        val generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            ANDROID_KEYSTORE,
        )
        generator.init(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_SIZE_BITS)
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        generator.generateKey()
    }

    private fun deleteKeySilently() {
        runCatching {
            val keyStore = loadKeyStore()
            if (keyStore.containsAlias(keyAlias)) keyStore.deleteEntry(keyAlias)
        }
    }

    private fun loadKeyStore(): KeyStore =
        KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val KEY_SIZE_BITS = 256
    }
}
