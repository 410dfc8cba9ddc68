/*
 * Holds one compile-time Float constant, a fraction rather than a dp size.
 */
package com.zalvatra.familymap.ui.theme

object FamilyMapLayout {
    const val uploadSheetHeightFraction: Float = 0.686f
}
