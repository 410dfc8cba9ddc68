/*
 * Builds the app's vector icons from SVG path data: lineIcon turns path strings into stroked 24×24
 * outlines, fillIcon turns them into solid shapes, and LineIcons exposes each icon as a lazily
 * built ImageVector. Outlines get a transparent fill and a black stroke, and fills get a black
 * fill, so every icon draws in one color that a tint can recolor as a whole. Aliases such as
 * sparkle and delete return an existing icon, and category maps a place-category string to one of
 * the category glyphs, with pin as the fallback.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

// Builds a 24x24 stroked (outline) icon from SVG path strings.
fun lineIcon(name: String, paths: Array<String>, strokeWidth: Float = 1.8f): ImageVector =
    ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).run {
        // Each string becomes a separate path with the same stroke, but one string may still hold
        // several subpaths, as in "M9 4v14M15 6v14". Round caps and joins soften the open line
        // ends and the corners.
        paths.forEach { d ->
            addPath(
                pathData = addPathNodes(d),
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = strokeWidth,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // Runs on the Builder, which is the run receiver, after all paths are added, and returns
        // the finished ImageVector.
        build()
    }

// Builds a 24x24 solid-filled icon from a single SVG path string.
fun fillIcon(name: String, path: String): ImageVector = ImageVector.Builder(
    name = name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).run {
    // Only a fill is set, so the shape has no outline, and separate pieces such as several dots
    // must be subpaths inside this one string.
    addPath(pathData = addPathNodes(path), fill = SolidColor(Color.Black))
    build()
}

/**
 * Adds each argument as its own filled path. A call with exactly one path string resolves to the
 * public single-path overload above, since Kotlin prefers the non-vararg candidate.
 */
private fun fillIcon(name: String, vararg paths: String): ImageVector {
    val builder = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    )
    // Paths are drawn in order, so a later path paints over an earlier one where they overlap.
    paths.forEach { path ->
        builder.addPath(
            pathData = addPathNodes(path),
            fill = SolidColor(Color.Black)
        )
    }
    return builder.build()
}

/**
 * Line/outline icon set translated from the prototype designs.
 *
 * A few icons (sparkle, kebab menu, filled star) render with solid fill.
 */
object LineIcons {
    /**
     * by lazy defers building until the first read and, with Kotlin's default synchronized mode,
     * builds each icon once even if several threads read it.
     */
    val map: ImageVector by lazy {
        lineIcon(
            "Map",
            arrayOf(
                "M9 4 3.5 6v14L9 18l6 2 5.5-2V4L15 6 9 4Z",
                "M9 4v14M15 6v14",
            ),
        )
    }

    val trip: ImageVector by lazy {
        lineIcon(
            "Trip",
            arrayOf(
                "M7 7h10a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2H7a2 2 0 0 1-2-2V9a2 2 0 0 1 2-2Z",
                "M9 7V5a2 2 0 0 1 2-2h2a2 2 0 0 1 2 2v2",
                "M9 11v5M15 11v5",
            ),
        )
    }

    /**
     * Uses a 2.2 stroke against the 1.8 default; both arms span 14 units, from 5 to 19, and cross
     * at the center 12.
     */
    val plus: ImageVector by lazy {
        lineIcon("Plus", arrayOf("M12 5v14M5 12h14"), strokeWidth = 2.2f)
    }

    val gallery: ImageVector by lazy {
        lineIcon(
            "Gallery",
            arrayOf(
                "M5 5h14a2 2 0 0 1 2 2v10a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2Z",
                "M10.6 10a1.6 1.6 0 1 1-3.2 0 1.6 1.6 0 0 1 3.2 0Z",
                "m5 18 5-5 3 3 3-3 3 3",
            ),
        )
    }

    /**
     * Three bars stand on a baseline at y 20: the one at x 4 rises to y 10, x 10 to y 4 and x 16
     * to y 13, and the baseline runs from x 22 back to x 2.
     */
    val stats: ImageVector by lazy {
        lineIcon("Stats", arrayOf("M4 20V10M10 20V4M16 20v-7M22 20H2"))
    }

    // ── Core navigation / state icons. ──
    val search: ImageVector by lazy {
        // The lens has radius 7 around (11,11), and the handle runs from (20,20) to (16.5,16.5),
        // about 7.8 from the center, so it stops just outside the ring.
        lineIcon("Search", arrayOf("M18 11a7 7 0 1 1-14 0 7 7 0 0 1 14 0Z", "m20 20-3.5-3.5"), strokeWidth = 2.0f)
    }

    val filter: ImageVector by lazy {
        lineIcon("Filter", arrayOf("M4 7h16M7 12h10M10 17h4"), strokeWidth = 2.0f)
    }

    /**
     * The outer ring has radius 8 around (12,12), so it spans 4 to 20, and each tick runs from 1.5
     * to 4 or from 20 to 22.5, meeting the ring and reaching outward.
     */
    val currentLocation: ImageVector by lazy {
        lineIcon(
            "CurrentLocation",
            arrayOf(
                "M15 12a3 3 0 1 1-6 0 3 3 0 0 1 6 0Z",
                "M20 12a8 8 0 1 1-16 0 8 8 0 0 1 16 0Z",
                "M12 1.5V4M12 20v2.5M1.5 12H4M20 12h2.5",
            ),
            strokeWidth = 1.8f,
        )
    }

    val sparkles: ImageVector by lazy {
        lineIcon(
            "Sparkles",
            arrayOf(
                "M12 3c.5 3.5 2.5 5.5 6 6-3.5.5-5.5 2.5-6 6-.5-3.5-2.5-5.5-6-6 3.5-.5 5.5-2.5 6-6Z",
                "M19 15c.2 1.5 1 2.3 2.5 2.5-1.5.2-2.3 1-2.5 2.5-.2-1.5-1-2.3-2.5-2.5 1.5-.2 2.3-1 2.5-2.5Z",
            ),
            strokeWidth = 1.9f,
        )
    }

    val sparkleFilled: ImageVector by lazy {
        fillIcon(
            "SparkleFilled",
            "M12 2.5l1.9 5.6L19.5 10l-5.6 1.9L12 17.5l-1.9-5.6L4.5 10l5.6-1.9L12 2.5Z",
        )
    }

    /**
     * A getter alias, not a second lazy value, so it returns the same sparkleFilled instance on
     * every read.
     */
    val sparkle: ImageVector get() = sparkleFilled

    val pin: ImageVector by lazy {
        lineIcon(
            "Pin",
            arrayOf(
                "M12 21c4-4 7-7.6 7-11a7 7 0 1 0-14 0c0 3.4 3 7 7 11Z",
                "M14.5 10a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0Z",
            ),
            strokeWidth = 2.0f,
        )
    }

    val close: ImageVector by lazy {
        lineIcon("Close", arrayOf("m6 6 12 12M18 6 6 18"), strokeWidth = 2.0f)
    }

    val trash: ImageVector by lazy {
        lineIcon(
            "Trash",
            arrayOf("M4 7h16M9 7V4h6v3M6 7l1 14h10l1-14M10 11v6M14 11v6"),
            strokeWidth = 2.0f,
        )
    }

    /**
     * Alias of trash that returns the same instance.
     */
    val delete: ImageVector get() = trash

    val heart: ImageVector by lazy {
        lineIcon(
            "Heart",
            arrayOf("M12 20.5C7 16.5 4 13.3 4 9.9A4.9 4.9 0 0 1 12 6a4.9 4.9 0 0 1 8 3.9c0 3.4-3 6.6-8 10.6Z"),
            strokeWidth = 2.0f,
        )
    }

    val lock: ImageVector by lazy {
        lineIcon(
            "Lock",
            arrayOf(
                "M7 11V8a5 5 0 0 1 10 0v3",
                "M7 11h10a2 2 0 0 1 2 2v6a2 2 0 0 1-2 2H7a2 2 0 0 1-2-2v-6a2 2 0 0 1 2-2Z",
            ),
            strokeWidth = 2.0f,
        )
    }

    val calendar: ImageVector by lazy {
        lineIcon(
            "Calendar",
            arrayOf(
                "M5 6h14a2 2 0 0 1 2 2v11a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V8a2 2 0 0 1 2-2Z",
                "M8 3v4M16 3v4M3 10h18",
            ),
        )
    }

    // ── Visit-detail icons: back arrow, trailing chevron, check and alert circle. ──
    val back: ImageVector by lazy {
        // Open chevron pointing left, from (15,5) to (8,12) and back to (15,19).
        lineIcon("Back", arrayOf("m15 5-7 7 7 7"), strokeWidth = 2.0f)
    }

    val chevronRight: ImageVector by lazy {
        lineIcon("ChevronRight", arrayOf("m9 6 6 6-6 6"), strokeWidth = 2.2f)
    }

    val chevronUp: ImageVector by lazy {
        lineIcon("ChevronUp", arrayOf("m6 15 6-6 6 6"), strokeWidth = 2.2f)
    }

    val chevronDown: ImageVector by lazy {
        lineIcon("ChevronDown", arrayOf("m6 9 6 6 6-6"), strokeWidth = 2.2f)
    }

    val check: ImageVector by lazy {
        lineIcon("Check", arrayOf("m4 12 5 5L20 6"), strokeWidth = 2.2f)
    }

    val bed: ImageVector by lazy {
        lineIcon(
            "Bed",
            arrayOf("M3 18v-6a2 2 0 0 1 2-2h14a2 2 0 0 1 2 2v6", "M3 18h18", "M6 10V7a2 2 0 0 1 2-2h8a2 2 0 0 1 2 2v3"),
        )
    }

    /**
     * "M12 15.5v.5" is a 0.5-unit stroke, and with round caps and a 2.0 width it renders as a dot
     * below the vertical bar.
     */
    val alertCircle: ImageVector by lazy {
        lineIcon(
            "AlertCircle",
            arrayOf("M21 12a9 9 0 1 1-18 0 9 9 0 0 1 18 0Z", "M12 8v4M12 15.5v.5"),
            strokeWidth = 2.0f,
        )
    }

    // Up arrow with a 2.2 stroke.
    val sendUp: ImageVector by lazy {
        lineIcon("SendUp", arrayOf("M12 19V5M5 12l7-7 7 7"), strokeWidth = 2.2f)
    }

    // Solid kebab "⋮" menu trigger.
    val moreVertical: ImageVector by lazy {
        // One string holds three closed circles of radius 1.6 centered at x 12 and y 5, 12 and 19,
        // so the single-path fillIcon draws all three dots.
        fillIcon("MoreVertical", "M13.6 5a1.6 1.6 0 1 1-3.2 0 1.6 1.6 0 0 1 3.2 0ZM13.6 12a1.6 1.6 0 1 1-3.2 0 1.6 1.6 0 0 1 3.2 0ZM13.6 19a1.6 1.6 0 1 1-3.2 0 1.6 1.6 0 0 1 3.2 0Z")
    }

    val mic: ImageVector by lazy {
        lineIcon(
            "Mic",
            arrayOf("M12 3a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3Z", "M5.5 11a6.5 6.5 0 0 0 13 0", "M12 17.5V21"),
            strokeWidth = 2.0f,
        )
    }

    val menu: ImageVector by lazy {
        lineIcon("Menu", arrayOf("M4 7h16M4 12h16M4 17h16"), strokeWidth = 2.0f)
    }

    // Stroke pencil (body outline + tip diagonal).
    val edit: ImageVector by lazy {
        lineIcon("Edit", arrayOf("M4 20h4l11-11-4-4L4 16v4Z", "m13.5 6.5 4 4"), strokeWidth = 2.0f)
    }

    val starFilled: ImageVector by lazy {
        fillIcon(
            "StarFilled",
            "M12 3.5 14.7 9l6 .7-4.4 4.1 1.2 5.9L12 16.8l-5.5 2.9 1.2-5.9L3.3 9.7l6-.7L12 3.5Z",
        )
    }

    /**
     * This uses the same path string as starFilled, so swapping the two keeps the star's outline
     * in the same place.
     */
    val starOutline: ImageVector by lazy {
        lineIcon(
            "StarOutline",
            arrayOf("M12 3.5 14.7 9l6 .7-4.4 4.1 1.2 5.9L12 16.8l-5.5 2.9 1.2-5.9L3.3 9.7l6-.7L12 3.5Z"),
            strokeWidth = 1.8f,
        )
    }

    // ── Place category icons: hand-stroked line glyphs. ──
    val restaurant: ImageVector by lazy {
        // The category glyphs share a 2.0 stroke; this one is a horizontal rim at y 11, a bowl
        // curve below it and a short mark from y 4 to 7.
        lineIcon("Restaurant", arrayOf("M4 11h16", "M6 11c0 4 2.5 7 6 7s6-3 6-7", "M12 4v3"), strokeWidth = 2.0f)
    }

    val cafe: ImageVector by lazy {
        lineIcon("Cafe", arrayOf("M5 8h11v6a4 4 0 0 1-4 4H9a4 4 0 0 1-4-4V8Z", "M16 9h1.5a2.5 2.5 0 0 1 0 5H16"), strokeWidth = 2.0f)
    }

    /**
     * Has the same headboard as bed, but the frame spans x 2 to 22, its legs drop to y 20 and the
     * crossbar sits at y 17, where bed closes at y 18 with no legs below.
     */
    val lodging: ImageVector by lazy {
        lineIcon(
            "Lodging",
            arrayOf("M2 20v-8a2 2 0 0 1 2-2h16a2 2 0 0 1 2 2v8", "M6 10V7a2 2 0 0 1 2-2h8a2 2 0 0 1 2 2v3", "M2 17h20"),
            strokeWidth = 2.0f,
        )
    }

    val attraction: ImageVector by lazy {
        lineIcon("Attraction", arrayOf("M4 20h16", "M6 20v-8l6-4 6 4v8", "M10 20v-4h4v4"), strokeWidth = 2.0f)
    }

    val nature: ImageVector by lazy {
        lineIcon("Nature", arrayOf("M12 20c5-2 7-6 7-11-5 0-9 2-11 6", "M12 20c-2-4-4-6-7-7 1 4 3 6 7 7Z"), strokeWidth = 2.0f)
    }

    val activity: ImageVector by lazy {
        lineIcon("Activity", arrayOf("M20 12a8 8 0 1 1-16 0 8 8 0 0 1 16 0Z", "m15 9-2 5-4 2 2-5 4-2Z"), strokeWidth = 2.0f)
    }

    val shopping: ImageVector by lazy {
        // A bag body narrows from 12 units at the top, x 6 to 18, to 10 at the base, x 7 to 17,
        // under a handle arc of radius 3.
        lineIcon("Shopping", arrayOf("M6 8h12l-1 12H7L6 8Z", "M9 8V6a3 3 0 0 1 6 0v2"), strokeWidth = 2.0f)
    }

    // null / OTHER / unknown → default pin.
    fun category(category: String?): ImageVector = when (category) {
        "RESTAURANT" -> restaurant
        "CAFE" -> cafe
        "LODGING" -> lodging
        "ATTRACTION" -> attraction
        "NATURE" -> nature
        "ACTIVITY" -> activity
        "SHOPPING" -> shopping
        else -> pin
    }
}
