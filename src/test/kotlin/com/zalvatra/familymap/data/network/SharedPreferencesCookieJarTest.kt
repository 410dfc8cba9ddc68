/*
 * Checks that SharedPreferencesCookieJar keeps its cookies encrypted in the named preferences,
 * that a new jar reads them back and that clear() removes them. A second test checks that a
 * plaintext JSON list found there is still read and is then rewritten encrypted.
 * AndroidKeyStoreStandIn.install() runs before each test because the jar's cipher needs a
 * keystore.
 */
package com.zalvatra.familymap.data.network

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import familymap.stubs.AndroidKeyStoreStandIn
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPreferencesCookieJarTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val baseUrl = "https://familymap.example"
    private val url = "$baseUrl/api/auth".toHttpUrl()
    private val preferences get() = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    /**
     * Reads the raw stored string, so the tests can inspect the payload exactly as it was written.
     */
    private val stored get() = preferences.getString(SharedPreferencesCookieJar.COOKIES_KEY, null)

    @Before
    fun installKeystore() = AndroidKeyStoreStandIn.install()

    @Test
    fun authCookieIsStoredEncryptedFoundAgainAndCleared() {
        val jar = SharedPreferencesCookieJar(context, NAME)
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "fm_auth=secret-token; Path=/; Max-Age=3600; HttpOnly")!!))

        // The encrypted payload carries this prefix, and the token text must not appear anywhere
        // in it.
        assertTrue(stored!!.startsWith("fm-cookie:v1:"))
        assertFalse(stored!!.contains("secret-token"))

        // A new jar over the same preferences must decrypt what the first jar wrote.
        val reopened = SharedPreferencesCookieJar(context, NAME)
        assertTrue(reopened.hasAuthCookie(baseUrl))
        assertEquals("secret-token", reopened.loadForRequest(url).single().value)

        reopened.clear()
        // clear() removes the key entirely rather than storing an empty list.
        assertNull(stored)
        assertFalse(SharedPreferencesCookieJar(context, NAME).hasAuthCookie(baseUrl))
    }

    @Test
    fun plaintextPayloadIsReadAndReEncrypted() {
        val cookie = Cookie.parse(url, "fm_auth=old-token; Path=/; Max-Age=3600")!!
        // A JSON array holding one PersistedCookie, written without the prefix, which the jar must
        // still accept.
        val plaintext = "[" + kotlinx.serialization.json.Json.encodeToString(
            PersistedCookie.serializer(), PersistedCookie.from(cookie),
        ) + "]"
        preferences.edit().putString(SharedPreferencesCookieJar.COOKIES_KEY, plaintext).commit()

        // Creating the jar and reading it once is enough for the stored value to be rewritten
        // encrypted.
        assertTrue(SharedPreferencesCookieJar(context, NAME).hasAuthCookie(baseUrl))
        assertTrue(stored!!.startsWith("fm-cookie:v1:"))
        assertFalse(stored!!.contains("old-token"))
    }

    private companion object {
        const val NAME = "cookie-jar-test"
    }
}
