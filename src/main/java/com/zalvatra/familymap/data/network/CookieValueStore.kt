/*
 * Holds one cookie string; write and clear report success as a Boolean.
 */
package com.zalvatra.familymap.data.network

interface CookieValueStore {
    fun read(): String?
    fun write(value: String): Boolean
    fun clear(): Boolean
}
