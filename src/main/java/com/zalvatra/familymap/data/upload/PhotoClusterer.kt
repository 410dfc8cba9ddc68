/*
 * Groups photos into visits by walking them in capture order and starting a new group on a change
 * of Seoul calendar day, on a time gap above gapMinutes since the previous photo, or on a GPS
 * point farther than distanceMeters from the current group's running center. Photos without a
 * timestamp are set aside and reported only by id. Each group keeps the Seoul date and
 * minute-truncated time of its first photo. The trip span is the first and last dated days.
 */
package com.zalvatra.familymap.data.upload

import java.time.Instant
import java.time.ZoneId
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object PhotoClusterer {
    private const val EARTH_RADIUS_METERS = 6_371_000.0
    private val seoulZone: ZoneId = ZoneId.of("Asia/Seoul")

    fun cluster(
        photos: List<ClusterPhoto>,
        gapMinutes: Long = 90L,
        distanceMeters: Double = 300.0,
    ): ClusterResult {
        // Undated photos cannot be ordered, so they join no group.
        val withoutTime = photos.filter { it.takenAt == null }
        val sorted = photos
            .filter { it.takenAt != null }
            .sortedBy { it.takenAt }

        val clusters = mutableListOf<MutableCluster>()
        var current: MutableCluster? = null
        var previousTakenAt: Instant? = null

        for (photo in sorted) {
            val takenAt = requireNotNull(photo.takenAt)
            // The first dated photo always opens a group, and previousTakenAt is set for every
            // later photo.
            val shouldStart = current == null || shouldStartNew(
                current = current,
                previous = requireNotNull(previousTakenAt),
                photo = photo,
                gapMinutes = gapMinutes,
                distanceMeters = distanceMeters,
            )
            if (shouldStart) {
                current = MutableCluster(date = localDate(takenAt), time = localTime(takenAt))
                clusters.add(current)
            }
            requireNotNull(current).add(photo)
            previousTakenAt = takenAt
        }

        return ClusterResult(
            clusters = clusters.map { it.toSeed() },
            undatedPhotoIds = withoutTime.map { it.id },
            tripStart = sorted.firstOrNull()?.takenAt?.let(::localDate),
            tripEnd = sorted.lastOrNull()?.takenAt?.let(::localDate),
        )
    }

    fun haversineMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a =
            sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLng / 2) * sin(dLng / 2)
        // Great-circle distance on a sphere of mean Earth radius, where one degree of latitude is
        // about 111 km.
        return 2 * EARTH_RADIUS_METERS * asin(sqrt(a))
    }

    private fun shouldStartNew(
        current: MutableCluster,
        previous: Instant,
        photo: ClusterPhoto,
        gapMinutes: Long,
        distanceMeters: Double,
    ): Boolean {
        val takenAt = requireNotNull(photo.takenAt)
        if (localDate(takenAt) != localDate(previous)) return true
        // The gap is measured from the previous photo, not the group's first, so with 90 minutes,
        // photos at 10:00, 11:20 and 12:40 stay together.
        if (takenAt.toEpochMilli() - previous.toEpochMilli() > 60_000L * gapMinutes) return true
        val currentLat = current.centerLat
        val currentLng = current.centerLng
        val photoLat = photo.gpsLat
        val photoLng = photo.gpsLng
        // If either side lacks GPS, the distance test is skipped, so a photo without a location
        // never splits a group by itself.
        if (photoLat != null && photoLng != null && currentLat != null && currentLng != null) {
            return haversineMeters(currentLat, currentLng, photoLat, photoLng) > distanceMeters
        }
        return false
    }

    private fun localDate(instant: Instant): String =
        instant.atZone(seoulZone).toLocalDate().toString()

    private fun localTime(instant: Instant): String =
        instant.atZone(seoulZone)
            .toLocalTime()
            .withSecond(0)
            .withNano(0)
            .toString()

    private class MutableCluster(
        private val date: String,
        private val time: String,
    ) {
        private val ids = mutableListOf<String>()
        var centerLat: Double? = null
            private set
        var centerLng: Double? = null
            private set
        private var gpsCount = 0

        fun add(photo: ClusterPhoto) {
            ids.add(photo.id)
            val lat = photo.gpsLat
            val lng = photo.gpsLng
            if (lat != null && lng != null) {
                // Only photos with both coordinates count, so gpsCount can be lower than the id
                // count, and latitudes 10 then 20 give a center of 15.
                gpsCount += 1
                // Running mean of the GPS positions seen so far
                centerLat = centerLat?.let { it + (lat - it) / gpsCount } ?: lat
                centerLng = centerLng?.let { it + (lng - it) / gpsCount } ?: lng
            }
        }

        fun toSeed(): ClusterSeed =
            ClusterSeed(
                photoIds = ids.toList(),
                centerLat = centerLat,
                centerLng = centerLng,
                visitDate = date,
                visitTime = time,
            )
    }
}
