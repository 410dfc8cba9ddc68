package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.model.withoutSampleMarker
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

private fun formatScheduleDateRange(start: String, end: String): String {
    if (start == end) return formatScheduleDate(start)
    val startParts = start.split(*charArrayOf())
    val endParts = end.split(*charArrayOf())
    return if (startParts.size == 3 && endParts.size == 3 && startParts[0] == endParts[0] && startParts[1] == endParts[1]) {
        "${formatScheduleDate(start)}${endParts[2].toIntOrNull() ?: endParts[2]}"
    } else {
        "${formatScheduleDate(start)}${formatScheduleDate(end)}"
    }
}

private fun formatScheduleDate(value: String): String {
    val parts = value.split(*charArrayOf())
    return if (parts.size == 3) "${parts[1].toIntOrNull() ?: parts[1]}${parts[2].toIntOrNull() ?: parts[2]}" else value
}

internal fun dDayLabel(startDate: String): String {
    val start = toLocalDateOrNull(startDate) ?: return ""
    val today = LocalDate.now(ZoneId.of("Asia/Seoul"))
    val days = ChronoUnit.DAYS.between(today, start)
    return when {
        days > 0L -> "$days"
        days == 0L -> "D-DAY"
        else -> "${-days}"
    }
}

fun tripDurationLabel(startDate: String, endDate: String): String {
    val start = toLocalDateOrNull(startDate) ?: return ""
    val end = toLocalDateOrNull(endDate) ?: return ""
    val nights = ChronoUnit.DAYS.between(start, end).coerceAtLeast(0L)
    return "${nights}${nights + 1}"
}

internal fun lodgingNightLabel(startDate: String, endDate: String): String {
    val start = toLocalDateOrNull(startDate) ?: return ""
    val end = toLocalDateOrNull(endDate) ?: return ""
    return "${ChronoUnit.DAYS.between(start, end).coerceAtLeast(0L)}"
}

private fun seasonLabel(startDate: String): String =
    when (toLocalDateOrNull(startDate)?.monthValue) {
        3, 4, 5 -> ""
        6, 7, 8 -> ""
        9, 10, 11 -> ""
        12, 1, 2 -> ""
        else -> ""
    }

private fun formatStayDuration(minutes: Int): String {
    if (minutes < 60) return "${minutes}"
    val hours = minutes / 60
    val remainingMinutes = minutes % 60
    return if (remainingMinutes == 0) "${hours}" else "${hours}${remainingMinutes}"
}

private fun toLocalDateOrNull(value: String): LocalDate? =
    runCatching { LocalDate.parse(value) }.getOrNull()

private fun displayScheduleTitle(itinerary: UiItinerary): String =
    itinerary.title
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?: displayScheduleRegion(itinerary.region).takeIf { it.isNotBlank() }?.let { "$it" }
        ?: "우리 가족여행"

internal fun displayScheduleStopName(stop: UiItineraryStop): String =
    stop.name
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?: "${categoryLabel(stop.category)}"

private fun displayScheduleTripTitle(trip: UiTrip): String =
    trip.title
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?: displayScheduleRegion(trip.region).takeIf { it.isNotBlank() }?.let { "$it" }
        ?: "우리 가족여행"

private fun displayScheduleRegion(region: String): String =
    region
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?.takeIf { it.isNotBlank() }
        .orEmpty()

private fun isPlaceholderName(value: String): Boolean {
    val trimmed = value.trim()
    return trimmed.startsWith("", ignoreCase = true) || Regex("").matches(trimmed)
}

private fun setScreenText(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun setDetailIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setTripSelection(state: MutableState<Set<String>>, selection: Set<String>) {
    state.value = selection
}
