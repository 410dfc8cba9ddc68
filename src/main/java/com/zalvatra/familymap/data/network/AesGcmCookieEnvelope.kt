/*
 * Wraps a cookie value in a versioned text envelope using AES-GCM. seal encrypts under a fixed
 * associated-data label and joins the IV and ciphertext as unpadded base64url after the prefix.
 * open reverses those steps, checking the prefix, the part count and the byte sizes before it
 * decrypts.
 */
package com.zalvatra.familymap.data.network

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Versioned AES-GCM envelope for a cookie value.
 *
 * Envelope format:
 * fm-cookie:v1:<base64url-iv>.<base64url-ciphertext-plus-tag>
 */
object AesGcmCookieEnvelope {
    private const val PREFIX = "fm-cookie:v1:"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val TAG_SIZE_BITS = 128
    private const val EXPECTED_IV_BYTES = 12
    /**
     * GCM appends a 16-byte tag to the ciphertext, so an empty plaintext seals to 16 bytes and a
     * three-byte value seals to 19.
     */
    private const val MIN_CIPHERTEXT_BYTES = TAG_SIZE_BITS / 8
    /**
     * Both sides must use the same associated data: open fails authentication on a value that was
     * sealed with a different label.
     */
    private val aad = "familymap/http-cookie/v1".toByteArray(Charsets.UTF_8)
    private val encoder = Base64.getUrlEncoder().withoutPadding()
    private val decoder = Base64.getUrlDecoder()

    fun isEnvelope(value: String): Boolean = value.startsWith(PREFIX)

    fun seal(key: SecretKey, plaintext: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed here, so the provider picks one, and seal reads it back from cipher.iv
        // after init.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        cipher.updateAAD(aad)
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        return PREFIX + encoder.encodeToString(cipher.iv) + '.' + encoder.encodeToString(ciphertext)
    }

    fun open(key: SecretKey, envelope: String): String {
        require(isEnvelope(envelope)) { "Unsupported cookie envelope" }
        val parts = envelope.removePrefix(PREFIX).split('.', limit = 2)
        require(parts.size == 2) { "Malformed cookie envelope" }
        val iv = decoder.decode(parts[0])
        val ciphertext = decoder.decode(parts[1])
        require(iv.size == EXPECTED_IV_BYTES) { "Invalid cookie envelope IV" }
        require(ciphertext.size >= MIN_CIPHERTEXT_BYTES) { "Invalid cookie ciphertext" }

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_SIZE_BITS, iv))
        cipher.updateAAD(aad)
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }
}
