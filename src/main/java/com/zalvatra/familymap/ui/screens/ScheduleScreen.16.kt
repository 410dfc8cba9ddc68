package com.zalvatra.familymap.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import java.time.LocalDate
import java.time.ZoneId

private val SCHEDULE_ZONE: ZoneId = ZoneId.of("Asia/Seoul")

private fun openScheduleDatePicker(
    context: Context,
    value: String,
    minDate: LocalDate?,
    maxDate: LocalDate?,
    onValueChange: (String) -> Unit,
) {
    // An unparseable value falls back to minDate, then to today in Seoul. A parsed value is
    // clamped into the allowed range so the dialog never opens outside its limits.
    val selectedDate = value.toLocalDateOrNull()
        ?.coerceAtLeast(minDate ?: LocalDate.MIN)
        ?.coerceAtMost(maxDate ?: LocalDate.MAX)
        ?: minDate
        ?: LocalDate.now(SCHEDULE_ZONE)

    // DatePickerDialog months are zero-based, hence the -1 here and the +1 in the callback.
    val dialog = DatePickerDialog(
        context,
        { _, year, month, dayOfMonth ->
            onValueChange(LocalDate.of(year, month + 1, dayOfMonth).toString())
        },
        selectedDate.year,
        selectedDate.monthValue - 1,
        selectedDate.dayOfMonth,
    )
    minDate?.let {
        // Limits are epoch millis at the start of that day in Seoul.
        dialog.datePicker.minDate = it.atStartOfDay(SCHEDULE_ZONE).toInstant().toEpochMilli()
    }
    maxDate?.let {
        dialog.datePicker.maxDate = it.atStartOfDay(SCHEDULE_ZONE).toInstant().toEpochMilli()
    }
    dialog.show()
}

private fun formatEditorDate(value: String): String {
    val date = value.toLocalDateOrNull()
    return if (date == null) "날짜 선택" else "${date.monthValue}월 ${date.dayOfMonth}일"
}

private fun editorStopMeta(stop: UiItineraryStop): String {
    // Keeps five characters, so "09:30:00" shows as "09:30".
    val time = stop.plannedTime?.takeIf { it.isNotBlank() }?.take(5)
    // A non-blank memo wins over the address and category.
    stop.memo
        ?.withoutInternalReferences()
        ?.takeIf { it.isNotBlank() }
        ?.let { return listOfNotNull(time, it).joinToString(" · ") }

    val detail = stop.roadAddress.withoutInternalReferences().takeIf { it.isNotBlank() }
        ?: stop.address.withoutInternalReferences().takeIf { it.isNotBlank() }
        ?: categoryLabel(stop.category)
    return listOfNotNull(time, detail).joinToString(" · ")
}

fun String.withoutReservationStatus(): String =
    replace(Regex("""(?:숙소\s*)?예약\s*완료[.!·\s]*"""), " ")
        .replace(Regex("""\s{2,}"""), " ")
        .trim()
