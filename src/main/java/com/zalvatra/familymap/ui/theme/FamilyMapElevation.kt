package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Each value equals offsetY of the matching FamilyMapShadows token.
 */
object FamilyMapElevation {
    val Card = 3.dp
    val RaisedCard = 6.dp
    val FloatingCard = 8.dp
    val Fab = 6.dp
    val Cta = 6.dp
    val AiButton = 8.dp
}
