/*
 * One shared Json instance that skips unknown keys, leaves out null fields and still writes
 * default values.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.json.Json

object FamilyMapJson {
    val instance: Json =
        Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }
}
