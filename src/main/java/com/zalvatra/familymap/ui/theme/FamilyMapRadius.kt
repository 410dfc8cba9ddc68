/*
 * Holds corner radius values in dp; thumbnail variants run from 11 to 14 and are not ordered by
 * their names.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object FamilyMapRadius {
    /**
     * The plain thumbnail radius is larger than thumbnailLarge (14 vs 13).
     */
    val thumbnail = 14.dp
    val thumbnailSmall = 11.dp
    val thumbnailMedium = 12.dp
    val thumbnailLarge = 13.dp
    val chip = 17.dp
    val card = 22.dp
    val mediumCard = 20.dp
    val smallCard = 18.dp
    val search = 24.dp
    val smallButton = 21.dp
    val button = 27.dp
    /**
     * At 28dp this is the largest radius here.
     */
    val sheet = 28.dp
    /**
     * At 10dp this is the smallest radius here.
     */
    val numberBadge = 10.dp
    val bubbleTail = 6.dp
}
