/*
 * Bundles three strings for one assistant suggestion; as a data class, equality and hashing
 * compare all three.
 */
package com.zalvatra.familymap.ui.assistant

internal data class AssistantSuggestion(
    val label: String,
    val prompt: String,
    val mode: String,
)
