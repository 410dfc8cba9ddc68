/*
 * Holds the decoded cookie text plus a flag telling the reader to rewrite it.
 */
package com.zalvatra.familymap.data.network

data class StoredCookiePayload(
    val plaintext: String,
    val needsEncryptionMigration: Boolean,
)
