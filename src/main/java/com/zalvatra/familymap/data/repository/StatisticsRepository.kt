/*
 * Serves statistics either from the API or computed locally from a snapshot.
 */
package com.zalvatra.familymap.data.repository

import com.zalvatra.familymap.data.model.StatsDto
import com.zalvatra.familymap.data.network.FamilyMapApi

class StatisticsRepository(private val api: FamilyMapApi) {
    fun load(year: Int? = null): StatsDto = api.getStats(year)

    /**
     * Without dated trips, the year falls back to the device clock's current year.
     */
    fun calculateOffline(snapshot: FamilyMapSnapshot, year: Int? = null): StatsDto =
        StatisticsCalculator.calculate(snapshot.trips, snapshot.places, snapshot.photos, year)
}
