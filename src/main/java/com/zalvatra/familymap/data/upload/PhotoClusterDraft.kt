/*
 * Holds one editable photo group whose coordinates stay text until checked and parsed.
 */
package com.zalvatra.familymap.data.upload

data class PhotoClusterDraft(
    val id: String,
    val photoIds: List<String>,
    val name: String,
    val category: String = "ETC",
    val visitDate: String,
    val visitTime: String,
    val latitude: String,
    val longitude: String,
    val locationEdited: Boolean = false,
) {
    fun coordinatesOrNull(): Pair<Double, Double>? {
        val lat = latitude.toDoubleOrNull() ?: return null
        val lng = longitude.toDoubleOrNull() ?: return null
        // Unparsable or out-of-range text, such as latitude 91, yields null rather than a pair.
        return if (lat in -90.0..90.0 && lng in -180.0..180.0) lat to lng else null
    }
}
