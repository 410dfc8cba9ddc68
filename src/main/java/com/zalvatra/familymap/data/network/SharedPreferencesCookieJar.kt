/*
 * Keeps OkHttp cookies in a list that is loaded once from a payload store over private
 * SharedPreferences and rewritten after changes. Responses replace cookies with the same identity,
 * requests get the unexpired cookies that match the URL, and the has-checks reuse loadForRequest.
 * Public methods synchronize on the jar, which keeps the list and the store in step.
 */
package com.zalvatra.familymap.data.network

import android.content.Context

import com.zalvatra.familymap.data.model.FamilyMapJson

import kotlinx.serialization.builtins.ListSerializer

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPreferencesCookieJar(
    context: Context,
    preferencesName: String = DEFAULT_PREFERENCES_NAME,
) : CookieJar {
    private val preferences = context.applicationContext
        .getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    private val payloadStore = SecureCookiePayloadStore(
        valueStore = SharedPreferencesCookieValueStore(preferences),
        cipher = AndroidKeystoreCookieCipher("$KEY_ALIAS_PREFIX.$preferencesName"),
    )
    /**
     * This must come after payloadStore, because initializers run in order and readCookies uses
     * the store.
     */
    private val cookies = readCookies().toMutableList()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        removeExpired()
        cookies.forEach { cookie ->
            this.cookies.removeAll { existing -> existing.sameIdentityAs(cookie) }
            if (cookie.expiresAt > System.currentTimeMillis()) {
                this.cookies += PersistedCookie.from(cookie)
            }
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Storage is rewritten only when something expired.
        if (removeExpired()) {
            persist()
        }
        return cookies
            .mapNotNull { it.toCookie() }
            .filter { it.matches(url) }
    }

    @Synchronized
    fun clear() {
        cookies.clear()
        payloadStore.clear()
    }

    @Synchronized
    fun hasAuthCookie(baseUrl: String = DEFAULT_BASE_URL): Boolean {
        return loadForRequest("${baseUrl.trimEnd('/')}/".toHttpUrl()).any { cookie ->
            cookie.name == AUTH_COOKIE_NAME
        }
    }

    @Synchronized
    fun hasCookiesFor(baseUrl: String): Boolean {
        return loadForRequest("${baseUrl.trimEnd('/')}/".toHttpUrl()).isNotEmpty()
    }

    private fun readCookies(): List<PersistedCookie> {
        val payload = payloadStore.read() ?: return emptyList()
        val decoded = runCatching {
            FamilyMapJson.instance.decodeFromString(ListSerializer(PersistedCookie.serializer()), payload.plaintext)
        }
        // JSON that can't be decoded wipes the stored payload, and the jar starts empty instead of
        // failing construction.
        return decoded.getOrElse {
            payloadStore.clear()
            return emptyList()
        }.also {
            // A payload flagged for migration is written back through replace after a successful
            // decode.
            if (payload.needsEncryptionMigration) {
                payloadStore.replace(payload.plaintext)
            }
        }
    }

    private fun removeExpired(): Boolean {
        val now = System.currentTimeMillis()
        // Non-persistent cookies are not pruned here; they stay until they are replaced or
        // cleared.
        return cookies.removeAll { it.persistent && it.expiresAt <= now }
    }

    private fun persist() {
        // An empty list removes the key rather than storing an empty array.
        if (cookies.isEmpty()) {
            payloadStore.clear()
            return
        }
        val encoded = FamilyMapJson.instance.encodeToString(ListSerializer(PersistedCookie.serializer()), cookies)
        payloadStore.replace(encoded)
    }

    companion object {
        const val DEFAULT_PREFERENCES_NAME = "familymap_http_cookies"
        const val AUTH_COOKIE_NAME = "fm_auth"

        /**
         * Public so that the value store uses the same key.
         */
        const val COOKIES_KEY = "cookies_v1"
        private const val KEY_ALIAS_PREFIX = "familymap.http-cookie"
    }
}
