/*
 * Holds a single 250 ms duration constant for fading route state on the map.
 */
package com.zalvatra.familymap.ui.theme

/**
 * Animation durations for the map overlays, in milliseconds.
 */
object MapDesignMotion {
    const val routeStateFadeMillis = 250
}
