package com.zalvatra.familymap.data.upload

import java.time.Instant

/** Parsed date info from EXIF. */
data class ParsedExifDate(
    val instantIso: String,
    val instant: Instant,
    val offsetMinutes: Int,
    val accuracy: String,
)
