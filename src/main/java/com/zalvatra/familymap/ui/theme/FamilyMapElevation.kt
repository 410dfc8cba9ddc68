/*
 * Holds dp elevation levels; fab, cta and raisedCard all share 6dp.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object FamilyMapElevation {
    val card = 3.dp
    val raisedCard = 6.dp
    val floatingCard = 8.dp
    val fab = 6.dp
    val cta = 6.dp
    val aiButton = 8.dp
}
