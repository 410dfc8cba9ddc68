/*
 * Converts OkHttp cookies to and from a serializable record so they can be stored and rebuilt, and
 * tells which stored entry a newly received cookie replaces.
 */
package com.zalvatra.familymap.data.network

import kotlinx.serialization.Serializable
import okhttp3.Cookie

/** An OkHttp Cookie in a form kotlinx.serialization can store. */
@Serializable
internal data class PersistedCookie(
    val name: String,
    val value: String,
    val expiresAt: Long,
    val domain: String,
    val path: String,
    val secure: Boolean,
    val httpOnly: Boolean,
    val hostOnly: Boolean,
    val persistent: Boolean,
) {
    /** Null when the stored fields no longer make a valid cookie. */
    fun toCookie(): Cookie? = runCatching {
        val builder = Cookie.Builder().name(name).value(value).path(path)
        // A non-persistent cookie is rebuilt without expiresAt, so it comes back as a session
        // cookie rather than taking the stored value.
        if (persistent) builder.expiresAt(expiresAt)
        // A host-only cookie must go through hostOnlyDomain, since domain() would make it match
        // subdomains of the stored domain as well.
        if (hostOnly) builder.hostOnlyDomain(domain) else builder.domain(domain)
        if (secure) builder.secure()
        if (httpOnly) builder.httpOnly()
        builder.build()
    }.getOrNull()

    /** A cookie with the same name, domain and path replaces this one (RFC 6265 5.3). */
    fun sameIdentityAs(cookie: Cookie): Boolean =
        name == cookie.name && domain == cookie.domain && path == cookie.path

    companion object {
        fun from(cookie: Cookie): PersistedCookie =
            PersistedCookie(
                name = cookie.name,
                value = cookie.value,
                expiresAt = cookie.expiresAt,
                domain = cookie.domain,
                path = cookie.path,
                secure = cookie.secure,
                httpOnly = cookie.httpOnly,
                hostOnly = cookie.hostOnly,
                persistent = cookie.persistent,
            )
    }
}
