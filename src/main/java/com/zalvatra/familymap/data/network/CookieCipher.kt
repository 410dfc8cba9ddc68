package com.zalvatra.familymap.data.network

interface CookieCipher {
    fun isEncrypted(value: String): Boolean

    /** Returns null when a new value must not be persisted rather than written as plaintext. */
    fun encrypt(plaintext: String): String?

    /** Returns null for corrupted ciphertext or unavailable key material. */
    fun decrypt(value: String): String?
}
