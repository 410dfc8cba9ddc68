/*
 * Renders a scrollable statistics screen from one UiStats value: a title block, then a lazy list
 * of cards for totals, category shares, the top-rated place and monthly trip counts. StatsScreen
 * hands each card only the fields it reads, and the image loader reaches only the highlight card,
 * for its thumbnail. Pure helpers turn raw numbers and strings into bar fractions, a start-date
 * subtitle and a season sentence. Private constants at the end cap how many categories and months
 * are drawn and time the bar animation, and StatsCard gives three of the cards a shared shadowed
 * surface.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import com.zalvatra.familymap.ui.components.AuthenticatedImage
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.components.PageTitleBlock
import com.zalvatra.familymap.ui.model.UiStats
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapTracking
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.StatsScreenV2Tokens
import com.zalvatra.familymap.ui.theme.aiGold
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.gold
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta
import com.zalvatra.familymap.ui.theme.textSub
import kotlinx.coroutines.delay

/**
 * Lays out the title block above a list that fills the remaining height. Every card except the
 * category chart is always added, so each one supplies its own text for the case where there is no
 * data yet.
 */
@Composable
fun StatsScreen(stats: UiStats, imageLoader: suspend (String) -> ByteArray?) {
    FamilyMapPaperBackground {
        Column(Modifier.fillMaxSize()) {
            // A null start date shows the waiting message. A non-null date that cannot be parsed
            // still gets a generic phrase from formatStatsStartDate.
            PageTitleBlock(
                title = "우리의 발자취",
                subtitle = stats.firstTripStartDate
                    ?.let(::formatStatsStartDate)
                    ?: "첫 기록을 기다리고 있어요",
            )
            // weight(1f) gives the list whatever height the title leaves, so only the list
            // scrolls. The bottom content padding lets the last card scroll above anything drawn
            // over the screen's lower edge.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = SharedScreenTokens.floatingContentBottom),
                verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.contentGap),
            ) {
                item { ScreenInset { SummaryCard(stats) } }
                // The chart card is skipped entirely when there are no categories. The rest of the
                // card code therefore never has to draw an empty chart.
                if (stats.categoryCounts.isNotEmpty()) {
                    item { ScreenInset { CategoryChartCard(stats.categoryCounts) } }
                }
                item { ScreenInset { HighlightCard(stats, imageLoader) } }
                item { ScreenInset { MonthlyRecordsCard(stats.monthlyTripCounts) } }
            }
        }
    }
}

/**
 * Applies the screen's horizontal margin to each list item, while the list itself spans the full
 * width.
 */
@Composable
private fun ScreenInset(content: @Composable () -> Unit) {
    Box(Modifier.padding(horizontal = FamilyMapSpacing.screen)) { content() }
}

/**
 * Unlike the other cards, this one sits on a dark ink surface without StatsCard's shadow. It shows
 * three equal columns of totals, a divider, then a sentence about regions.
 */
@Composable
private fun SummaryCard(stats: UiStats) {
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(FamilyMapRadius.card), ink) {
        Column(
            Modifier.padding(
                StatsScreenV2Tokens.summaryHorizontal,
                StatsScreenV2Tokens.summaryVertical,
            ),
            verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.summaryGap),
        ) {
            Row(Modifier.fillMaxWidth()) {
                // Giving each metric weight(1f) splits the row into thirds, so columns stay
                // aligned whatever the number of digits.
                SummaryMetric("여행", stats.tripCount, Modifier.weight(1f))
                SummaryMetric("장소", stats.placeCount, Modifier.weight(1f))
                SummaryMetric("사진", stats.photoCount, Modifier.weight(1f))
            }
            HorizontalDivider(color = StatsScreenV2Tokens.summaryDivider)
            Row(
                horizontalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.summaryRegionGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    LineIcons.pin,
                    null,
                    Modifier.size(StatsScreenV2Tokens.summaryIcon),
                    tint = aiGold,
                )
                Text(
                    buildAnnotatedString {
                        append("지금까지 ")
                        withStyle(SpanStyle(color = cream, fontWeight = FontWeight.Bold)) {
                            append("${stats.regionCount}개 지역")
                        }
                        append("을 함께 여행했어요")
                    },
                    color = parchment,
                    fontSize = FamilyMapType.body,
                    lineHeight = FamilyMapType.bodyLine,
                )
            }
        }
    }
}

/**
 * Stacks the number above its label, each limited to one line.
 */
@Composable
private fun SummaryMetric(label: String, value: Int, modifier: Modifier = Modifier) {
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.metricGap),
    ) {
        Text(
            value.toString(),
            color = cream,
            fontSize = FamilyMapType.metric,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
        Text(label, color = mist, fontSize = FamilyMapType.meta, maxLines = 1)
    }
}

@Composable
private fun CategoryChartCard(categoryCounts: List<Pair<String, Int>>) {
    StatsCard {
        Column(
            Modifier.padding(
                StatsScreenV2Tokens.categoryHorizontal,
                StatsScreenV2Tokens.categoryVertical,
            ),
            verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.categoryGap),
        ) {
            Text(
                "어디를 가장 많이 갔을까?",
                color = ink,
                fontSize = FamilyMapType.body,
                fontWeight = FontWeight.ExtraBold,
            )
            CategoryBars(categoryCounts)
        }
    }
}

/**
 * Draws at most MaxVisibleCategories rows, taken from the front of the list as given. take does
 * not sort, so the caller's order decides which categories appear. maxCount comes from the visible
 * rows only, so the longest visible bar is always full. For example, counts 10, 5, 2, 1, 1 show
 * the first four as fractions 1.0, 0.5, 0.2 and 0.1.
 */
@Composable
private fun CategoryBars(categoryCounts: List<Pair<String, Int>>) {
    val visibleCategories = categoryCounts.take(MaxVisibleCategories)
    // An empty list yields 0, which categoryBarFraction maps to an empty bar.
    val maxCount = visibleCategories.maxOfOrNull { it.second } ?: 0
    Column(verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.categoryRowGap)) {
        visibleCategories.forEachIndexed { index, (category, count) ->
            val targetFraction = categoryBarFraction(count, maxCount)
            // A new Animatable is created whenever the category, its count or the maximum changes,
            // so a changed value starts from a fresh bar. index is not a key here.
            val animatedFraction = remember(category, count, maxCount) {
                Animatable(0f)
            }
            // Bars grow one after another, each delayed by its position.
            LaunchedEffect(category, count, maxCount, index) {
                // Snapping back to 0 makes the bar regrow from empty every time the effect
                // restarts, including when only the row's index changed and the old Animatable was
                // kept.
                animatedFraction.snapTo(0f)
                // The delay grows with the row index. The fourth row (index 3) waits 240 ms before
                // its 600 ms tween, so the bars start in sequence.
                delay(index * CategoryBarStaggerMillis)
                animatedFraction.animateTo(
                    targetFraction,
                    tween(CategoryBarAnimationMillis),
                )
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.categoryInternalGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    categoryLabel(category),
                    Modifier.width(StatsScreenV2Tokens.categoryLabelWidth),
                    color = bark,
                    fontSize = FamilyMapType.metaLarge,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
                Box(
                    Modifier.weight(1f).height(FamilyMapSize.chartBar)
                        .clip(RoundedCornerShape(FamilyMapRadius.chip))
                        .background(parchment)
                        .semantics {
                            // Accessibility reports the real count rather than the animated width.
                            // The upper bound is at least 1, so the range is never empty when
                            // maxCount is 0. With maxCount 5 there are 4 inner steps, which allows
                            // the whole values 0 to 5.
                            progressBarRangeInfo = ProgressBarRangeInfo(
                                count.toFloat(),
                                0f..maxCount.coerceAtLeast(1).toFloat(),
                                (maxCount - 1).coerceAtLeast(0),
                            )
                        },
                ) {
                    // The fill's width follows the animated fraction over the parchment track. The
                    // clip on the outer box keeps the fill inside the rounded track.
                    Box(
                        Modifier.fillMaxHeight().fillMaxWidth(animatedFraction.value)
                            .background(
                                categoryColor(category),
                                RoundedCornerShape(FamilyMapRadius.chip),
                            ),
                    )
                }
                // The fixed-width, end-aligned count keeps every track the same length from row to
                // row.
                Text(
                    count.toString(),
                    Modifier.width(StatsScreenV2Tokens.categoryCountWidth),
                    color = ink,
                    fontSize = FamilyMapType.metaLarge,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/**
 * Returns 0 when the count or the maximum is not positive, which also avoids dividing by zero.
 * Otherwise it clamps count/max into 0..1. For example, 3 of 12 gives 0.25, 0 of 12 gives 0, and 5
 * with a maximum of 0 gives 0.
 */
internal fun categoryBarFraction(count: Int, maxCount: Int): Float {
    if (count <= 0 || maxCount <= 0) return 0f
    return (count.toFloat() / maxCount).coerceIn(0f, 1f)
}

/**
 * Builds one row: a thumbnail, a text column that takes the leftover width, then the rating at the
 * end.
 */
@Composable
private fun HighlightCard(stats: UiStats, imageLoader: suspend (String) -> ByteArray?) {
    StatsCard {
        Row(
            Modifier.padding(
                StatsScreenV2Tokens.highlightHorizontal,
                StatsScreenV2Tokens.highlightVertical,
            ),
            horizontalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.highlightGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (stats.topPlacePhotoUrl != null) {
                // The loader is passed through unchanged. The place name, run through
                // gallerySafeLabel, becomes the image's description.
                AuthenticatedImage(
                    stats.topPlacePhotoUrl,
                    imageLoader,
                    gallerySafeLabel(stats.topPlaceName),
                    Modifier.size(StatsScreenV2Tokens.highlightThumb)
                        .clip(RoundedCornerShape(FamilyMapRadius.thumbnail)),
                    ContentScale.Crop,
                )
            } else {
                // With no photo URL, a gradient square with a pin takes the thumbnail's place at
                // the same size and corner radius.
                Box(
                    Modifier.size(StatsScreenV2Tokens.highlightThumb)
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    StatsScreenV2Tokens.highlightStart,
                                    StatsScreenV2Tokens.highlightEnd,
                                ),
                            ),
                            RoundedCornerShape(FamilyMapRadius.thumbnail),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        LineIcons.pin,
                        null,
                        Modifier.size(StatsScreenV2Tokens.summaryIcon),
                        tint = cream,
                    )
                }
            }
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.highlightTextGap),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.highlightLabelGap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        LineIcons.starFilled,
                        null,
                        Modifier.size(StatsScreenV2Tokens.summaryIcon),
                        tint = gold,
                    )
                    Text(
                        "가족 최고 별점",
                        color = taupe,
                        fontSize = FamilyMapType.caption,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // When gallerySafeLabel returns null, the waiting text is shown instead.
                Text(
                    gallerySafeLabel(stats.topPlaceName) ?: "기록을 기다리는 중",
                    color = ink,
                    fontSize = FamilyMapType.cardTitle,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = FamilyMapTracking.cardTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Tries the trip title first, then the region, then a placeholder. Each null
                // result from gallerySafeLabel falls through to the next option.
                Text(
                    gallerySafeLabel(stats.topPlaceTripTitle)
                        ?: gallerySafeLabel(stats.topRegion)
                        ?: "별점이 쌓이면 보여 드려요",
                    color = taupe,
                    fontSize = FamilyMapType.meta,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Appends ".0" to the rating's text, so a whole rating of 4 reads "4.0". A null rating
            // shows a dash.
            Text(
                stats.topPlaceRating?.let { "$it.0" } ?: "–",
                color = gold,
                fontSize = StatsScreenV2Tokens.highlightRating,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}

/**
 * Reads (month, count) pairs and keeps only the last MonthsInYear of them, in their given order.
 * With fewer entries, fewer bars are drawn and they share the width equally. maxCount from the
 * same slice scales every bar.
 */
@Composable
private fun MonthlyRecordsCard(monthlyCounts: List<Pair<Int, Int>>) {
    val visibleMonths = monthlyCounts.takeLast(MonthsInYear)
    val maxCount = visibleMonths.maxOfOrNull { it.second } ?: 0
    StatsCard {
        Column(
            Modifier.padding(
                StatsScreenV2Tokens.monthlyHorizontal,
                StatsScreenV2Tokens.monthlyVertical,
            ),
            verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.monthlyGap),
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    "월별 여행 기록",
                    color = ink,
                    fontSize = FamilyMapType.body,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text("최근 1년", color = taupe, fontSize = FamilyMapType.meta)
            }
            Row(
                Modifier.fillMaxWidth().height(StatsScreenV2Tokens.monthlyChartHeight),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                // Each bar gets weight(1f), so every month's slot is the same width.
                visibleMonths.forEach { (month, count) ->
                    MonthlyBar(month, count, maxCount, Modifier.weight(1f))
                }
            }
            // The sentence uses the same twelve-month slice, so months outside the chart do not
            // affect it.
            Text(
                monthlySeasonSummary(visibleMonths),
                color = textSub,
                fontSize = FamilyMapType.meta,
            )
        }
    }
}

/**
 * Bar height is the bar area times count/max, raised to the minimum height. For example, with max
 * 8 and count 2 the bar fills a quarter of the area unless that is shorter than the minimum. A
 * zero count still gets the minimum-height stub so its slot stays visible.
 */
@Composable
private fun MonthlyBar(
    month: Int,
    count: Int,
    maxCount: Int,
    modifier: Modifier = Modifier,
) {
    // The guard avoids dividing by zero when every month is empty.
    val fraction = if (maxCount > 0) count.toFloat() / maxCount else 0f
    val barHeight = if (count > 0) {
        (StatsScreenV2Tokens.monthlyBarAreaHeight * fraction)
            .coerceAtLeast(StatsScreenV2Tokens.monthlyBarMinimumHeight)
    } else {
        StatsScreenV2Tokens.monthlyBarMinimumHeight
    }
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(StatsScreenV2Tokens.monthlyBarLabelGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A fixed-height area aligned to the bottom makes all bars rise from a common baseline.
        Box(
            Modifier.height(StatsScreenV2Tokens.monthlyBarAreaHeight).fillMaxWidth(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Box(
                Modifier.width(StatsScreenV2Tokens.monthlyBarWidth)
                    .height(barHeight)
                    .background(
                        color = when {
                            // Zero is tested first, so when every count is 0 no bar gets the
                            // highlight color. Every month that ties the maximum is highlighted.
                            count == 0 -> parchment
                            count == maxCount -> terracotta
                            else -> aiGold.copy(alpha = 0.58f)
                        },
                        shape = RoundedCornerShape(StatsScreenV2Tokens.monthlyBarRadius),
                    ),
            )
        }
        Text(
            month.toString(),
            color = taupe,
            fontSize = StatsScreenV2Tokens.monthlyLabel,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Reads the first four characters as the year and the two after index 5 as the month, which
 * assumes a "YYYY-MM..." layout. The character at index 4 is never checked. For example,
 * "2023-07-15" gives year 2023 and month 7 (leading zero dropped), shown as "2023년 7월부터 지금까지". Any
 * non-numeric piece gives the generic phrase.
 */
private fun formatStatsStartDate(value: String): String {
    val year = value.take(4).toIntOrNull()
    val month = value.drop(5).take(2).toIntOrNull()
    return if (year == null || month == null) {
        "첫 여행부터 지금까지"
    } else {
        "${year}년 ${month}월부터 지금까지"
    }
}

private fun monthlySeasonSummary(monthlyCounts: List<Pair<Int, Int>>): String {
    // Returns early for an empty list or all-zero counts. This also guarantees the season map
    // below is non-empty and its top total is positive.
    if (monthlyCounts.none { (_, count) -> count > 0 }) {
        return "여행 날짜가 쌓이면 계절별 추억을 보여 드릴게요"
    }
    // Sums counts by season. The grouping map keeps seasons in the order they first appear in the
    // input, which sets the order of tied names.
    val seasonCounts = monthlyCounts.groupingBy { (month, _) -> seasonName(month) }
        .fold(0) { total, (_, count) -> total + count }
    // max() cannot throw here because the guard above ensures at least one entry.
    val topCount = seasonCounts.values.max()
    // Ties are joined with "·". For example, months 1:2, 4:1, 7:2 give 겨울 2, 봄 1, 여름 2, which
    // reads "겨울·여름". A season with a zero total can never tie, because topCount is positive.
    val topSeasons = seasonCounts.filterValues { count -> count == topCount }
        .keys
        .joinToString("·")
    return "${topSeasons}에 가장 많이 떠났어요"
}

/**
 * Maps months 3–5, 6–8 and 9–11 to the first three seasons. Every other value, including 12, 1, 2
 * and any out-of-range number, becomes winter.
 */
private fun seasonName(month: Int): String = when (month) {
    in 3..5 -> "봄"
    in 6..8 -> "여름"
    in 9..11 -> "가을"
    else -> "겨울"
}

/**
 * The shadow and the surface use the same rounded shape, so the shadow follows the card's corners.
 * One shadow color serves as both the ambient and the spot color.
 */
@Composable
private fun StatsCard(content: @Composable () -> Unit) {
    val shadow = FamilyMapShadows.card
    Surface(
        Modifier.fillMaxWidth().shadow(
            FamilyMapElevation.card,
            RoundedCornerShape(FamilyMapRadius.card),
            ambientColor = shadow.color,
            spotColor = shadow.color,
        ),
        RoundedCornerShape(FamilyMapRadius.card),
        paper,
    ) { content() }
}

/**
 * The duration of each category bar's grow tween.
 */
private const val CategoryBarAnimationMillis = 600
/**
 * Declared as a Long so that index times this value is already a Long when passed to delay.
 */
private const val CategoryBarStaggerMillis = 80L
/**
 * The largest number of category rows the chart draws.
 */
private const val MaxVisibleCategories = 4
/**
 * The size of the monthly window taken from the end of the counts list.
 */
private const val MonthsInYear = 12
