/*
 * Checks that PhotoClusterer orders photos by time and starts a new place when the distance, the
 * time gap or the local day changes. A photo without GPS joins the place before it, and undated
 * photos stay out of the clusters. The trip's first and last dates come from the clusters.
 */
package com.zalvatra.familymap.data.upload

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class PhotoClustererTest {
    /**
     * Builds a ClusterPhoto from an ISO instant, with null standing for an undated photo, and
     * optional coordinates.
     */
    private fun photo(id: String, at: String?, lat: Double? = null, lng: Double? = null) =
        ClusterPhoto(id, at?.let(Instant::parse), lat, lng)

    @Test
    fun groupsByDistanceAndTimeAndKeepsUndatedApart() {
        val result = PhotoClusterer.cluster(
            listOf(
                photo("palace-2", "2025-06-04T06:50:00Z", 37.5797, 126.9770),
                photo("palace-1", "2025-06-04T06:40:39Z", 37.5796, 126.9770),
                photo("no-gps", "2025-06-04T07:30:00Z"),
                // 1.5 km away, 10 minutes later: a new place.
                photo("market", "2025-06-04T07:40:00Z", 37.5700, 126.9990),
                // Same spot, but more than 90 minutes after the previous photo (23:00 in Seoul).
                photo("market-late", "2025-06-04T14:00:00Z", 37.5700, 126.9990),
                // 23:30 in Seoul on the 4th, then 00:10 on the 5th: the day changes.
                photo("night", "2025-06-04T14:30:00Z", 37.5700, 126.9990),
                photo("next-day", "2025-06-04T15:10:00Z", 37.5700, 126.9990),
                photo("undated", null, 37.5700, 126.9990),
            ),
        )

        // palace-1 comes first although it is listed second, because photos are ordered by time;
        // no-gps joins the cluster before it.
        assertEquals(
            listOf(listOf("palace-1", "palace-2", "no-gps"), listOf("market"), listOf("market-late", "night"), listOf("next-day")),
            result.clusters.map { it.photoIds },
        )
        val first = result.clusters.first()
        // The centre is the mean of the two GPS latitudes, (37.5797 + 37.5796) / 2; no-gps adds
        // nothing to it.
        assertEquals(37.57965, first.centerLat!!, 1e-9)
        assertEquals("2025-06-04", first.visitDate)
        // The visit time is the first photo's time in Seoul: 06:40 UTC plus nine hours.
        assertEquals("15:40", first.visitTime)
        assertEquals(listOf("undated"), result.undatedPhotoIds)
        assertEquals("2025-06-04", result.tripStart)
        // The trip end follows the next-day photo's local date, not its UTC date.
        assertEquals("2025-06-05", result.tripEnd)
    }
}
