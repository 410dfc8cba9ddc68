/*
 * Holds the Intent extra key for location-aware photo picking.
 */
package com.zalvatra.familymap.ui.screens

/**
 * The media picker contract sets this extra to true on its launch intent.
 */
const val REQUEST_LOCATION_METADATA_ACCESS =
    "android.provider.extra.REQUEST_LOCATION_METADATA_ACCESS"
