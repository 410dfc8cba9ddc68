package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.ui.model.UiTrip

// Stable list key for trip items
private val TRIP_ID_REFERENCE: (UiTrip) -> String = UiTrip::id
