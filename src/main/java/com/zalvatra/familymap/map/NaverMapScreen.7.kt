package com.zalvatra.familymap.map

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zalvatra.familymap.R
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import com.zalvatra.familymap.ui.model.withoutSampleMarker
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.MapVisualTreatment
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.terracotta
import com.naver.maps.geometry.LatLng
import com.naver.maps.map.NaverMap
import com.naver.maps.map.overlay.OverlayImage
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.hypot
import kotlin.math.roundToInt

private fun UiPlace.formattedVisitDate(): String =
    runCatching {
        // take(10) keeps only a leading yyyy-MM-dd, so a date-time string still parses. Any parse
        // failure returns the raw visitDate.
        val date = LocalDate.parse(visitDate.take(10))
        val base = date.format(DateTimeFormatter.ofPattern("yyyy.M.d (E)", Locale.KOREAN))
        // A blank time is dropped, and a non-blank time is cut to its first five characters, e.g.
        // "14:30:00" becomes "14:30".
        visitTime?.takeIf { it.isNotBlank() }?.take(5)?.let { "$base $it" } ?: base
    }.getOrElse { visitDate }

/**
 * An unparsable date yields an empty string.
 */
private fun String.toMapMonth(): String = runCatching {
    val date = LocalDate.parse(take(10))
    "${date.year}.${date.monthValue}"
}.getOrElse { "" }

private fun String.safeMapLabel(fallback: String): String {
    val cleaned = trim()
        .withoutSampleMarker()
        .withoutInternalReferences()
    // The fallback is used when cleaning leaves nothing or only an internal label.
    return cleaned.takeIf { it.isNotBlank() && !it.isInternalMapLabel() } ?: fallback
}

private fun String.isInternalMapLabel(): Boolean =
    startsWith("FMQA-", ignoreCase = true) || Regex("^장소\\s*\\d+$").matches(this)

private fun UiPlace.displayMapName(): String =
    name.safeMapLabel("저장된 ${categoryLabel(category)}")

private fun UiItineraryStop.displayMapName(): String =
    name.safeMapLabel("저장된 ${categoryLabel(category)}")

private fun Context.latestKnownMapLocation(): LatestKnownMapLocation {
    val manager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        ?: return LatestKnownMapLocation.Unavailable
    // isLocationEnabled is only available from API 28. Before that, location counts as enabled
    // when any provider is enabled.
    val locationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        manager.isLocationEnabled
    } else {
        manager.getProviders(true).isNotEmpty()
    }
    if (!locationEnabled) return LatestKnownMapLocation.ServicesDisabled
    // Newest fix among all enabled providers; providers that throw are skipped.
    return manager.getProviders(true)
        .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }
        ?.let { LatestKnownMapLocation.Available(LatLng(it.latitude, it.longitude)) }
        ?: LatestKnownMapLocation.Unavailable
}

internal fun Context.openAppSettings() {
    // Any failure to start the activity is ignored.
    runCatching {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:$packageName"),
            ),
        )
    }
}

private fun Context.openLocationSettings() {
    runCatching {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}

/**
 * A null or unrecognised category falls back to the etc icon.
 */
private fun categoryIconRes(category: String?): Int = when (category) {
    "RESTAURANT" -> R.drawable.ic_cat_restaurant
    "CAFE" -> R.drawable.ic_cat_cafe
    "ACTIVITY" -> R.drawable.ic_cat_activity
    "NATURE" -> R.drawable.ic_cat_nature
    "SHOPPING" -> R.drawable.ic_cat_shopping
    "ATTRACTION" -> R.drawable.ic_cat_attraction
    "LODGING" -> R.drawable.ic_cat_lodging
    else -> R.drawable.ic_cat_etc
}

private fun categoryMarkerImage(context: Context, category: String?, selected: Boolean): MapMarkerArtwork {
    val density = context.resources.displayMetrics.density
    val sizeDp = if (selected) {
        FamilyMapSize.pinSelected
    } else {
        MapScreenTokens.pin
    }
    val lm = (sizeDp.value * density).toInt()
    val strokePx = MapScreenTokens.pinBorder.value * density
    val shadowRadiusPx = MapScreenTokens.pinShadowBlur.value * density
    val shadowYPx = MapScreenTokens.pinShadowOffsetY.value * density
    // The same margin goes on every side so the blurred, downward-offset shadow from
    // setShadowLayer is not clipped at the bitmap edge.
    val padding = (shadowRadiusPx + shadowYPx).roundToInt()
    val bitmapSize = lm + padding * 2
    val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val left = padding.toFloat()
    val top = padding.toFloat()
    val side = lm.toFloat()
    val bubbleR = side / 2f
    val tailR = 3f * density
    // The rect is inset by half the stroke so the border, which is centred on the path, stays
    // inside the lm square.
    val pinInset = strokePx / 2f
    val bubbleRect = RectF(
        left + pinInset,
        top + pinInset,
        left + side - pinInset,
        top + side - pinInset,
    )
    // Round bubble whose bottom-left corner stays tight to read as the pin tail.
    val bubblePath = Path().apply {
        // The radii are (x, y) pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so only the last pair uses tailR.
        addRoundRect(
            bubbleRect,
            floatArrayOf(
                bubbleR,
                bubbleR,
                bubbleR,
                bubbleR,
                bubbleR,
                bubbleR,
                tailR,
                tailR,
            ),
            Path.Direction.CW,
        )
    }
    val bubbleFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = categoryColor(category).toArgb()
        setShadowLayer(shadowRadiusPx, 0f, shadowYPx, MapVisualTreatment.markerShadow.toArgb())
    }
    canvas.drawPath(bubblePath, bubbleFill)
    val bubbleStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokePx
        color = paper.toArgb()
    }
    canvas.drawPath(bubblePath, bubbleStroke)
    val iconPx = (MapScreenTokens.pinIcon.value * density).toInt()
    // Both axes reuse this offset because the pin is square, which centres the icon inside the
    // bubble.
    val iconLeft = padding + (lm - iconPx) / 2
    ContextCompat.getDrawable(context, categoryIconRes(category))?.also { icon ->
        icon.setBounds(iconLeft, iconLeft, iconLeft + iconPx, iconLeft + iconPx)
        icon.draw(canvas)
    }
    val pinCenter = left + bubbleR
    // The pin is centred in a square bitmap, so this always works out to 0.5 on both axes. For
    // example, padding 10 and lm 40 give (10 + 20) / 60 = 0.5, which places the bubble centre, not
    // the tail, on the coordinate.
    val anchor = pinCenter / bitmapSize
    return MapMarkerArtwork(
        OverlayImage.fromBitmap(bitmap),
        anchor,
        anchor,
    )
}

private fun clusterMarkerImage(context: Context, count: Int, regionLabel: String): ClusterMarkerArtwork {
    val density = context.resources.displayMetrics.density
    val diameterDp = when {
        // A count of 1–3 uses the small size, 4–5 the medium size, and 6 or more the large size.
        count >= 6 -> MapScreenTokens.clusterLarge
        count >= 4 -> MapScreenTokens.clusterMedium
        else -> MapScreenTokens.clusterSmall
    }
    val diameterPx = (diameterDp.value * density).toInt()
    val strokePx = MapScreenTokens.clusterBorder.value * density
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = terracotta.toArgb()
        textSize = (if (count >= 6) MapDesignTypography.clusterLarge.value else MapDesignTypography.cluster.value) * density
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.pretendard) ?: Typeface.SANS_SERIF, Typeface.BOLD)
    }
    val regionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = cream.toArgb()
        textSize = MapDesignTypography.clusterCaption.value * density
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.pretendard) ?: Typeface.SANS_SERIF, Typeface.BOLD)
    }
    // The caption is limited to four characters so the pill width stays bounded.
    val labelText = regionLabel.take(4)
    val labelPaddingX = MapScreenTokens.clusterLabelHorizontal.value * density
    val labelPaddingY = MapScreenTokens.clusterLabelVertical.value * density
    val labelGapPx = MapScreenTokens.clusterLabelGap.value * density
    val labelWidth = regionPaint.measureText(labelText) + labelPaddingX * 2f
    val labelMetrics = regionPaint.fontMetrics
    val labelHeight = labelMetrics.descent - labelMetrics.ascent + labelPaddingY * 2f
    // The bitmap takes the wider of the bubble and the caption pill, so a long caption is not cut
    // off.
    val contentDiameterPx = maxOf(diameterPx.toFloat(), labelWidth).roundToInt()
    val contentHeightPx = diameterPx + labelGapPx + labelHeight
    val shadowRadiusPx = MapScreenTokens.clusterShadowBlur.value * density
    val shadowYPx = MapScreenTokens.clusterShadowOffsetY.value * density
    val shadowPadding = (shadowRadiusPx + shadowYPx).roundToInt()
    val bitmapWidth = contentDiameterPx + shadowPadding * 2
    val bitmapHeight = (contentHeightPx).roundToInt() + shadowPadding * 2
    val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val bubbleSize = diameterPx.toFloat()
    val x = shadowPadding + (contentDiameterPx / 2f)
    val y = shadowPadding + (bubbleSize / 2f)
    // The radius is reduced by half the stroke so the border fits within diameterPx.
    val radius = bubbleSize / 2f - strokePx / 2f
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = paper.toArgb()
        setShadowLayer(shadowRadiusPx, 0f, shadowYPx, MapVisualTreatment.markerShadow.toArgb())
    }
    canvas.drawCircle(x, y, radius, fill)
    val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokePx
        color = terracotta.toArgb()
    }
    canvas.drawCircle(x, y, radius, stroke)
    // Ascent is negative, so this shifts the baseline until the glyphs are vertically centred on
    // the bubble centre.
    val textY = y - (textPaint.ascent() + textPaint.descent()) / 2f
    canvas.drawText(count.toString(), x, textY, textPaint)
    // Region caption sits in a dark pill below the count bubble.
    val labelTop = shadowPadding + bubbleSize + labelGapPx
    val labelRect = RectF(x - labelWidth / 2f, labelTop, x + labelWidth / 2f, labelTop + labelHeight)
    val labelRadius = MapScreenTokens.clusterLabelRadius.value * density
    canvas.drawRoundRect(labelRect, labelRadius, labelRadius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ink.toArgb() })
    // The baseline is placed at the pill's top padding plus the font ascent, so the text starts
    // inside the pill.
    canvas.drawText(
        labelText,
        x,
        labelTop + labelPaddingY - labelMetrics.ascent,
        regionPaint,
    )
    // The anchor is the bubble centre rather than the bitmap centre, because the caption hangs
    // below it. For example, x = 35 in width 70 gives 0.5, while y = 30 in height 100 gives 0.3.
    return ClusterMarkerArtwork(
        OverlayImage.fromBitmap(bitmap),
        x / bitmapWidth,
        y / bitmapHeight,
    )
}

private val GENERIC_CLUSTER_TITLE_WORDS = setOf("우리", "가족", "가족여행", "여행")

// Prefers a trip region, then the first non-generic word of a trip title.
private fun MarkerGroup.clusterRegionLabel(
    tripTitles: Map<String, String>,
    tripRegions: Map<String, String>,
): String {
    // The region wins from the first place, in group order, whose cleaned region is non-blank.
    places.firstNotNullOfOrNull { place ->
        place.tripId
            ?.let(tripRegions::get)
            ?.withoutSampleMarker()
            ?.withoutInternalReferences()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }?.let { return it.take(4) }

    // Only the first non-blank title is split. If all of its words are generic, the label falls
    // through to the default, even when other places have usable titles.
    places.firstNotNullOfOrNull { place ->
        place.tripId
            ?.let(tripTitles::get)
            ?.withoutSampleMarker()
            ?.withoutInternalReferences()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }?.split(Regex("\\s+"))
        ?.firstOrNull { it !in GENERIC_CLUSTER_TITLE_WORDS }
        ?.take(4)
        ?.let { return it }

    return "여행"
}

// Greedily groups places whose screen positions lie closer than a selected pin's size.
private fun screenMarkerGroups(
    naverMap: NaverMap,
    places: List<UiPlace>,
    density: Float,
): List<MarkerGroup> {
    // The pin size is converted from dp to screen pixels, the same unit used by the projection.
    val threshold = FamilyMapSize.pinSelected.value * density
    val remaining = places.toMutableList()
    val groups = mutableListOf<MarkerGroup>()
    while (remaining.isNotEmpty()) {
        // Members are measured only against the base, not against each other, so grouping depends
        // on list order. Each place lands in exactly one group.
        val base = remaining.removeAt(0)
        // Screen positions come from the current camera, so the groups hold only for the present
        // zoom and position.
        val basePoint = naverMap.projection.toScreenLocation(LatLng(base.lat, base.lng))
        val members = remaining.filter { place ->
            val point = naverMap.projection.toScreenLocation(LatLng(place.lat, place.lng))
            hypot(
                (point.x - basePoint.x).toDouble(),
                (point.y - basePoint.y).toDouble(),
            ).toFloat() < threshold
        }
        remaining.removeAll(members.toSet())
        groups += MarkerGroup(listOf(base) + members)
    }
    return groups
}
