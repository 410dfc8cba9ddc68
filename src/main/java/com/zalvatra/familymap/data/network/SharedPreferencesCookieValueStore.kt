/*
 * Reads, writes and removes one string under the jar's COOKIES_KEY. Writes and removals use
 * commit(), so they block and return whether the change was saved.
 */
package com.zalvatra.familymap.data.network

import android.content.SharedPreferences

internal class SharedPreferencesCookieValueStore(
    private val preferences: SharedPreferences,
) : CookieValueStore {
    override fun read(): String? {
        return preferences.getString(SharedPreferencesCookieJar.COOKIES_KEY, null)
    }

    override fun write(value: String): Boolean {
        return preferences.edit().putString(SharedPreferencesCookieJar.COOKIES_KEY, value).commit()
    }

    override fun clear(): Boolean {
        return preferences.edit().remove(SharedPreferencesCookieJar.COOKIES_KEY).commit()
    }
}
