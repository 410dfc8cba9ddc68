/*
 * Builds a StatsDto summary from in-memory trip, place and photo lists. Start dates are read as
 * text: the first four characters give the year and characters six and seven give the month. Only
 * the month histogram is limited to the selected year; every other figure covers all trips.
 */
package com.zalvatra.familymap.data.repository

import com.zalvatra.familymap.data.model.MonthCountDto
import com.zalvatra.familymap.data.model.PhotoDto
import com.zalvatra.familymap.data.model.PlaceDto
import com.zalvatra.familymap.data.model.RegionCountDto
import com.zalvatra.familymap.data.model.StatsDto
import com.zalvatra.familymap.data.model.TripDto
import com.zalvatra.familymap.data.model.YearCountDto
import java.time.LocalDate

object StatisticsCalculator {
    fun calculate(
        trips: List<TripDto>,
        places: List<PlaceDto>,
        photos: List<PhotoDto>,
        year: Int? = null,
        currentYear: Int = LocalDate.now().year
    ): StatsDto {
        // Trips without a parsable year are skipped, and the list runs newest year first, so its
        // head is the latest year with trips.
        val yearCounts = trips
            .mapNotNull { trip -> yearOrNull(trip.startDate) }
            .groupingBy { it }
            .eachCount()
            .entries
            .sortedByDescending { it.key }
            .map { YearCountDto(it.key, it.value) }

        // An explicit year wins, then the latest dated year, then the current year when no trip is
        // dated.
        val selectedYear = year ?: yearCounts.firstOrNull()?.year ?: currentYear
        // Always gives twelve entries, with 0 for empty months; a trip starting "2023-07-14" adds
        // 1 to month 7 when 2023 is selected.
        val monthCounts = trips
            .asSequence()
            .filter { yearOrNull(it.startDate) == selectedYear }
            .mapNotNull { monthOrNull(it.startDate) }
            .groupingBy { it }
            .eachCount()
            .let { counted -> (1..12).map { month -> MonthCountDto(month, counted[month] ?: 0) } }

        // Keeps the five regions with the most trips, breaking ties alphabetically by name.
        val regionCounts = trips
            .groupingBy { it.region }
            .eachCount()
            .entries
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .take(5)
            .map { RegionCountDto(it.key, it.value) }

        return StatsDto(
            tripCount = trips.size,
            placeCount = places.size,
            photoCount = photos.size,
            regionCount = trips.groupingBy { it.region }.eachCount().size,
            topRegions = regionCounts,
            avgTripRating = trips.mapNotNull { it.rating }.averageOrNull(),
            avgPlaceRating = places.mapNotNull { it.rating }.averageOrNull(),
            byYear = yearCounts,
            byMonth = monthCounts,
            year = selectedYear
        )
    }

    /**
     * Gives null when the string is shorter than four characters or the year prefix is not
     * numeric.
     */
    private fun yearOrNull(startDate: String): Int? =
        if (startDate.length < 4) null else startDate.substring(0, 4).toIntOrNull()

    private fun monthOrNull(startDate: String): Int? {
        if (startDate.length < 7) return null
        // A month outside 1..12, as in "2023-13", counts as missing.
        return startDate.substring(5, 7).toIntOrNull()?.takeIf { it in 1..12 }
    }

    /**
     * Gives null instead of NaN when there are no ratings.
     */
    private fun List<Int>.averageOrNull(): Double? =
        if (isEmpty()) null else average()
}
