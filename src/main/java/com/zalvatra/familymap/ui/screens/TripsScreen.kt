/*
 * Draws the trip list: a title block with counts and an optional upload button, then a lazy list
 * that leads with the newest trip as a large card and follows with every other trip as a compact
 * card, or shows an empty card when there are no trips. All cards share TripCover, which picks a
 * cover image or a plain tile, and report a click as the trip's id through onTripDetailsRequested.
 * tripDateRange and tripCoverUrl are internal, so the detail screen uses the same date and cover
 * rules.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.components.AuthenticatedImage
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.components.PhotoDataLoader
import com.zalvatra.familymap.ui.components.PageTitleBlock
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.TripsScreenV2Tokens
import com.zalvatra.familymap.ui.theme.gold
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

// TripsScreen 오케스트레이터 본문 — composition 트리는 4건 hoist composable
// (`featuredTripHeader`/`tripsEmptyHeader`/`tripsItem`/`tripsUploadAction`)로 위임한다.
@Composable
fun TripsScreen(
    trips: List<UiTrip>,
    imageLoader: PhotoDataLoader,
    onTripDetailsRequested: (String) -> Unit,
    uploadAction: (() -> Unit)? = null,
) {
    // The newest trip is featured, wherever it sits in the list.
    val featuredTrip = trips.maxByOrNull(UiTrip::startDate)
    // placeTotal adds up each trip's placeCount, e.g. trips with 3, 5 and 0 places give 8 in the
    // subtitle.
    val placeTotal = trips.sumOf(UiTrip::placeCount)
    FamilyMapPaperBackground {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The subtitle counts every trip, including the featured one. The upload action is
            // omitted when uploadAction is null.
            PageTitleBlock(
                title = "여행",
                subtitle = "${trips.size}번의 여행 · ${placeTotal}곳의 기억",
                actions = uploadAction?.let { tripsUploadAction(it) },
            )
            // The list takes the height left below the title block.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = FamilyMapSpacing.screen,
                    end = FamilyMapSpacing.screen,
                    bottom = SharedScreenTokens.floatingContentBottom,
                ),
                verticalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.contentGap),
            ) {
                // With no featured trip, only the empty header is shown and no trip rows are
                // emitted, even when trips is not empty.
                if (featuredTrip == null) {
                    // maxByOrNull returns null only for an empty list, so this branch runs exactly
                    // when there are no trips; the empty card then shows an upload button only if
                    // an action was given.
                    item { tripsEmptyHeader(uploadAction) }
                } else {
                    // The featured trip heads the list as its own item; subtracting it drops only
                    // the first element equal to it, and the rest keeps the order trips came in,
                    // not date order.
                    item {
                        featuredTripHeader(
                            featured = featuredTrip,
                            imageLoader = imageLoader,
                            onTripSelected = onTripDetailsRequested,
                        )
                    }
                    // 대표 여행은 헤더로 보였으므로 나머지만 목록으로 표시
                    val rest = trips - featuredTrip
                    // rest is trips without the featured one, so one trip yields no rows.
                    items(
                        count = rest.size,
                        key = { tripsItemKey(rest, it) },
                    ) { index ->
                        tripsItem(trips = rest, index = index, imageLoader = imageLoader, onTripSelected = onTripDetailsRequested)
                    }
                }
            }
        }
    }
}

/**
 * Wraps the callback in a composable lambda for the title block's actions slot; it is built only
 * when an upload action exists.
 */
private fun tripsUploadAction(onUploadRequested: () -> Unit): @Composable () -> Unit = {
    UploadButton(onClick = onUploadRequested)
}

/**
 * The receiver is unused; it only limits calls to lazy list items.
 */
@Composable
private fun LazyItemScope.tripsEmptyHeader(onUploadRequested: (() -> Unit)?) {
    // The upload callback is passed on as nullable, so the card itself decides whether to show its
    // button.
    EmptyTripsCard(onUploadRequested = onUploadRequested)
}

@Composable
private fun LazyItemScope.featuredTripHeader(
    featured: UiTrip,
    imageLoader: PhotoDataLoader,
    onTripSelected: (String) -> Unit,
) {
    // The card reports clicks without an id, so the trip's id is bound here.
    OngoingTripCard(
        trip = featured,
        imageLoader = imageLoader,
        onClick = { onTripSelected(featured.id) },
    )
}

/**
 * Stable list key for trip items; an out-of-range index throws.
 */
private fun tripsItemKey(trips: List<UiTrip>, index: Int): String = trips[index].id

/**
 * The key lambda and this item read the same rest list at the same index, so a row's key and its
 * card always name the same trip.
 */
@Composable
private fun LazyItemScope.tripsItem(
    trips: List<UiTrip>,
    index: Int,
    imageLoader: PhotoDataLoader,
    onTripSelected: (String) -> Unit,
) {
    val trip = trips[index]
    // The click reports the id of the trip shown at this index.
    PastTripCard(
        trip = trip,
        imageLoader = imageLoader,
        onClick = { onTripSelected(trip.id) },
    )
}

/**
 * "2024.05.01 – 2024.05.03"; one date when the trip ends the day it starts or has no end.
 */
internal fun tripDateRange(trip: UiTrip): String {
    // take(10) keeps the first ten characters of each date, e.g. start 2024-05-01T09:00 and end
    // 2024-05-03 give "2024.05.01 – 2024.05.03", while an end on the same day prints one date.
    val start = trip.startDate.take(10).replace('-', '.')
    val end = trip.endDate.take(10).replace('-', '.')
    return if (end.isBlank() || end == start) start else "$start – $end"
}

/**
 * The cover URL, else the newest photo's thumbnail; null draws a plain tile.
 */
internal fun tripCoverUrl(trip: UiTrip): String? =
    trip.coverUrl?.takeIf(String::isNotBlank)
        ?: trip.photos.maxByOrNull { it.takenAt.orEmpty() }?.thumbUrl?.takeIf(String::isNotBlank)

/**
 * Used by the list cards and the detail screen alike; the caller's modifier sets size and clip and
 * goes on whichever branch draws.
 */
@Composable
internal fun TripCover(trip: UiTrip, imageLoader: PhotoDataLoader, modifier: Modifier) {
    // Only the single newest photo is tried, ranked by takenAt as text with a missing takenAt
    // sorting first; a blank thumbnail there gives the plain tile, with no fallback to older
    // photos.
    val url = tripCoverUrl(trip)
    if (url == null) {
        // The placeholder tile takes the caller's modifier, so it keeps the size and clip an image
        // would have.
        Box(modifier.background(parchment), contentAlignment = Alignment.Center) {
            Icon(LineIcons.trip, null, Modifier.size(TripsScreenV2Tokens.detailTitleIcon), tint = taupe)
        }
    } else {
        AuthenticatedImage(
            fileUrl = url,
            imageLoader = imageLoader,
            contentDescription = "${galleryTripTitle(trip)} 대표 사진",
            modifier = modifier,
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun TripCardSurface(onClick: () -> Unit, content: @Composable () -> Unit) {
    // Every card fills the row width and is clickable as a whole; shape, fill and shadow come from
    // the card tokens.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(FamilyMapRadius.card),
        color = paper,
        shadowElevation = FamilyMapElevation.card,
    ) { content() }
}

/**
 * Shown as the only list item when there are no trips.
 */
@Composable
private fun EmptyTripsCard(onUploadRequested: (() -> Unit)?) {
    Column(verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.md)) {
        GalleryEmptyState(
            title = "아직 기록된 여행이 없어요",
            message = "사진을 올리면 장소와 여행으로 묶어 여기에 모아 드려요.",
        )
        // Without an upload action the card is text only.
        onUploadRequested?.let {
            Button(
                onClick = it,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = terracotta),
            ) { Text("사진 올리기") }
        }
    }
}

/**
 * The large card for the featured trip: a cover with a "최근 여행" badge above the title and the date
 * line.
 */
@Composable
private fun OngoingTripCard(trip: UiTrip, imageLoader: PhotoDataLoader, onClick: () -> Unit) {
    TripCardSurface(onClick) {
        Column {
            // The cover fills a fixed-height box, so the badge can be aligned over its top-start
            // corner.
            Box(Modifier.fillMaxWidth().height(TripsScreenV2Tokens.ongoingCoverHeight)) {
                TripCover(trip, imageLoader, Modifier.fillMaxSize())
                // The first padding insets the badge from the cover's edge and the second pads
                // inside its translucent paper background; swapping them would move the fill.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(TripsScreenV2Tokens.ongoingBadgeInset)
                        .background(
                            paper.copy(alpha = TripsScreenV2Tokens.ongoingBadgeAlpha),
                            RoundedCornerShape(FamilyMapRadius.chip),
                        )
                        .padding(
                            horizontal = TripsScreenV2Tokens.ongoingBadgeHorizontal,
                            vertical = TripsScreenV2Tokens.ongoingBadgeVertical,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(TripsScreenV2Tokens.ongoingBadgeDot).background(terracotta, CircleShape))
                    Text("최근 여행", color = ink, fontSize = FamilyMapType.caption, fontWeight = FontWeight.Bold)
                }
            }
            // ongoingBodyStart is used for both the start and end padding.
            Column(
                modifier = Modifier.padding(
                    start = TripsScreenV2Tokens.ongoingBodyStart,
                    top = TripsScreenV2Tokens.ongoingBodyTop,
                    end = TripsScreenV2Tokens.ongoingBodyStart,
                    bottom = TripsScreenV2Tokens.ongoingBodyBottom,
                ),
                verticalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.ongoingBodyGap),
            ) {
                Text(
                    galleryTripTitle(trip),
                    color = ink,
                    fontSize = FamilyMapType.cardTitleLarge,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Date range and place count share one line, e.g. "2024.05.01 – 2024.05.03 · 4곳".
                Text(
                    "${tripDateRange(trip)} · ${trip.placeCount}곳",
                    color = taupe,
                    fontSize = FamilyMapType.meta,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Compact card for every trip after the featured one: thumbnail on the left; date, two-line title
 * and count on the right.
 */
@Composable
private fun PastTripCard(trip: UiTrip, imageLoader: PhotoDataLoader, onClick: () -> Unit) {
    TripCardSurface(onClick) {
        // Fixed-height row: the cover takes a set width and full height, and the text column takes
        // the rest.
        Row(
            modifier = Modifier
                .height(TripsScreenV2Tokens.pastCardHeight)
                .padding(TripsScreenV2Tokens.pastCardInset),
            horizontalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.pastCardGap),
        ) {
            TripCover(
                trip,
                imageLoader,
                Modifier
                    .width(TripsScreenV2Tokens.pastThumbWidth)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(FamilyMapRadius.thumbnail)),
            )
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(
                        horizontal = TripsScreenV2Tokens.pastBodyHorizontal,
                        vertical = TripsScreenV2Tokens.pastBodyVertical,
                    ),
            ) {
                // The date sits above the title here, while the featured card puts it below.
                Text(tripDateRange(trip), color = taupe, fontSize = FamilyMapType.caption, maxLines = 1)
                Text(
                    galleryTripTitle(trip),
                    modifier = Modifier.padding(top = TripsScreenV2Tokens.pastTitleTop),
                    color = ink,
                    fontSize = FamilyMapType.cardTitle,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The weighted spacer pushes the count and rating to the bottom of the
                // fixed-height card.
                Spacer(Modifier.weight(1f))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("${trip.placeCount}곳", color = taupe, fontSize = FamilyMapType.meta)
                    // Without a rating only the count shows; with one, a gold star and the rating
                    // followed by a literal ".0".
                    trip.rating?.let { rating ->
                        Icon(LineIcons.starFilled, null, Modifier.size(TripsScreenV2Tokens.detailMetaIcon), tint = gold)
                        Text("$rating.0", color = gold, fontSize = FamilyMapType.meta, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
