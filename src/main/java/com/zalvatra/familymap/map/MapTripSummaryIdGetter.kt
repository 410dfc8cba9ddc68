package com.zalvatra.familymap.map

/**
 * Typed as Any to fit item-key lambdas; each trip is identified by its id.
 */
private val MAP_TRIP_SUMMARY_ID_GETTER: (MapTripSummary) -> Any = MapTripSummary::id
