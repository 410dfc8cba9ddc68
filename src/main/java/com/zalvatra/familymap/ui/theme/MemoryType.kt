/*
 * Defines two card text styles that share one font family and the compact line height. The title
 * is bold at the emphasis size, and the body is medium weight at body size.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/** 공통 카드 글자 스타일. */
object MemoryType {
    val CardTitle = TextStyle(
        fontFamily = BodySans,
        fontWeight = FontWeight.Bold,
        fontSize = MemoryTypography.bodyEmphasis,
        lineHeight = MemoryTypography.compactLineHeight,
    )
    val CardBody = TextStyle(
        fontFamily = BodySans,
        fontWeight = FontWeight.Medium,
        fontSize = MemoryTypography.body,
        lineHeight = MemoryTypography.compactLineHeight,
    )
}
