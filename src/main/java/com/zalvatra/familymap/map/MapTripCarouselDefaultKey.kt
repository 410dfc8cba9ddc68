package com.zalvatra.familymap.map

/**
 * Returning null leaves carousel items keyed by their position.
 */
private val MAP_TRIP_CAROUSEL_DEFAULT_KEY = { _: MapTripSummary -> null }
