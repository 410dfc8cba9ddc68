/*
 * Wraps a raw value store with a cipher so the cookie payload is read decrypted and written
 * encrypted; the needsEncryptionMigration flag marks a plaintext value that replace would rewrite
 * in encrypted form.
 */
package com.zalvatra.familymap.data.network

/**
 * Keeps the cookie payload encrypted in valueStore. A value stored as plaintext (before
 * encryption) is still read, flagged for migration; a value that no longer decrypts is dropped.
 */
internal class SecureCookiePayloadStore(
    private val valueStore: CookieValueStore,
    private val cipher: CookieCipher,
) {
    fun read(): StoredCookiePayload? {
        val stored = valueStore.read() ?: return null
        if (!cipher.isEncrypted(stored)) {
            return StoredCookiePayload(plaintext = stored, needsEncryptionMigration = true)
        }
        // Clearing the undecryptable value makes the next read return null at once instead of
        // failing to decrypt again.
        val plaintext = cipher.decrypt(stored) ?: run {
            valueStore.clear()
            return null
        }
        return StoredCookiePayload(plaintext = plaintext, needsEncryptionMigration = false)
    }

    /** Nothing is written in plaintext: when encryption fails the stored value is removed. */
    fun replace(plaintext: String) {
        val encrypted = cipher.encrypt(plaintext)
        if (encrypted == null) valueStore.clear() else valueStore.write(encrypted)
    }

    fun clear() {
        valueStore.clear()
    }
}
