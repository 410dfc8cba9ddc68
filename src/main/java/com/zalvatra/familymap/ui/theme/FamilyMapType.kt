package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

object FamilyMapType {
    val PageTitle: TextUnit = 27.sp
    val ScreenHeader: TextUnit = 16.sp
    val SectionSmall: TextUnit = 14.sp
    val Section: TextUnit = 15.sp
    val SectionLarge: TextUnit = 15.5.sp
    val CardTitle: TextUnit = 16.sp
    val CardTitleMedium: TextUnit = 16.5.sp
    val CardTitleLarge: TextUnit = 19.sp
    val DetailTitle: TextUnit = 20.sp
    val SheetTitle: TextUnit = 21.sp
    val Body: TextUnit = 13.sp
    val BodyLarge: TextUnit = 14.sp
    val AiButton: TextUnit = 13.5.sp
    val Meta: TextUnit = 12.sp
    val MetaLarge: TextUnit = 12.5.sp
    val Caption: TextUnit = 11.5.sp
    val Tab: TextUnit = 10.5.sp
    val Metric: TextUnit = 26.sp
    /**
     * Line heights are font size times a ratio: 27 × 1.15 = 31.05 for PageTitle, 13 × 1.55 = 20.15
     * for Body, 14 × 1.55 = 21.7 for BodyLarge.
     */
    val PageTitleLine: TextUnit = 31.05.sp
    val BodyLine: TextUnit = 20.15.sp
    val BodyLargeLine: TextUnit = 21.7.sp
}
