package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Builds a 24×24 icon drawn only with strokes. Every path gets the same black stroke, width and
 * round caps and joins. Black is the only color built in.
 */
private fun lineIcon(
    name: String,
    paths: Array<String>,
    strokeWidth: Float = 1.8f
): ImageVector {
    // The viewport matches the default size, so one path unit equals 1dp.
    val builder = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    )
    paths.forEach { path ->
        builder.addPath(
            pathData = addPathNodes(path),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = strokeWidth,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        )
    }
    return builder.build()
}

/**
 * Fill-only counterpart. Paths paint in order, so later paths cover earlier ones. No paths gives
 * an empty icon.
 */
private fun fillIcon(name: String, vararg paths: String): ImageVector {
    val builder = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    )
    paths.forEach { path ->
        builder.addPath(
            pathData = addPathNodes(path),
            fill = SolidColor(Color.Black)
        )
    }
    return builder.build()
}
