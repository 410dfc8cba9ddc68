/*
 * Cleans display strings by stripping a leading bracketed marker and internal reference codes.
 */
package com.zalvatra.familymap.ui.model

private val SampleMarkerPattern = Regex("^\\[샘플]\\s*")

private val InternalReferencePattern = Regex("\\bFMQA-[A-Za-z0-9_-]+\\b", RegexOption.IGNORE_CASE)

private val EdgeSeparatorPattern = Regex("^(?:\\s*[·|:–—-]\\s*)+|(?:\\s*[·|:–—-]\\s*)+$")

private val RepeatedWhitespacePattern = Regex("\\s{2,}")

fun String.withoutSampleMarker(): String {
    return replaceFirst(SampleMarkerPattern, "").trim()
}

/**
 * References are removed before edge separators, so a separator left at an end is also stripped:
 * "Beach · FMQA-12" becomes "Beach · ", then "Beach".
 */
fun String.withoutInternalReferences(): String {
    return withoutSampleMarker()
        .replace(InternalReferencePattern, "")
        .replace(EdgeSeparatorPattern, "")
        .replace(RepeatedWhitespacePattern, " ")
        .trim()
}
