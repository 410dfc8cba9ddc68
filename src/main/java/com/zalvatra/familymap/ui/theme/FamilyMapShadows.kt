/*
 * Defines shadow tokens as ExactShadowToken values, each pairing an offset and a blur in dp with
 * an ARGB color whose top byte is alpha; nothing here draws them.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object FamilyMapShadows {
    val card = ExactShadowToken(offsetY = 3.dp, blur = 10.dp, color = Color(0x145A4628))
    val headerAction = ExactShadowToken(offsetY = 4.dp, blur = 10.dp, color = Color(0x59D4623A))
    val raised = ExactShadowToken(offsetY = 6.dp, blur = 18.dp, color = Color(0x245A4628))
    val floating = ExactShadowToken(offsetY = 8.dp, blur = 22.dp, color = Color(0x335A4628))
    /**
     * This is the only negative offsetY, so it displaces the shadow opposite to all the others.
     */
    val sheet = ExactShadowToken(offsetY = (-12).dp, blur = 40.dp, color = Color(0x473D3428))
    val fab = ExactShadowToken(offsetY = 6.dp, blur = 16.dp, color = Color(0x66D4623A))
    val cta = ExactShadowToken(offsetY = 6.dp, blur = 18.dp, color = Color(0x61D4623A))
    val aiButton = ExactShadowToken(offsetY = 8.dp, blur = 20.dp, color = Color(0x523D3428))
}
