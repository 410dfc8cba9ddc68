/*
 * Lays out one trip's detail page: a fixed back button above a lazy list holding the cover, the
 * title with its meta chips, an optional review note, a mini map when there are places, and one
 * section per place with its photos in a three-column grid. Every image goes through the shared
 * PhotoDataLoader, so each cover and tile loads and decodes on its own. Names pass through
 * gallerySafeLabel and galleryTripTitle before they are shown.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.map.NaverTripMiniMap
import com.zalvatra.familymap.ui.components.AuthenticatedImage
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.components.PhotoDataLoader
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.TripsDesignTokens
import com.zalvatra.familymap.ui.theme.TripsScreenV2Tokens
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

/* A trip's detail: back, cover, title and meta, memo, the trip's map, then each place with its photos. */
@Composable
fun TripDetailScreen(
    trip: UiTrip,
    imageLoader: PhotoDataLoader,
    onBack: () -> Unit,
) {
    // The back button sits outside the lazy list, so it stays in place while the body scrolls.
    FamilyMapPaperBackground {
        Column(Modifier.fillMaxSize()) {
            // statusBarsPadding comes first, so the token paddings are added below the status bar
            // inset.
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(
                        start = TripsScreenV2Tokens.detailNavHorizontal,
                        top = TripsScreenV2Tokens.detailNavTop,
                        bottom = TripsScreenV2Tokens.detailNavBottom,
                    ),
            ) {
                // "뒤로" is the icon's content description, read out by accessibility services.
                Icon(LineIcons.back, "뒤로", Modifier.size(TripsScreenV2Tokens.detailHeaderIcon), tint = ink)
            }
            // fillMaxSize here takes the height left under the back button in the column.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = FamilyMapSpacing.screen,
                    top = TripsScreenV2Tokens.detailBodyTop,
                    end = FamilyMapSpacing.screen,
                    bottom = SharedScreenTokens.floatingContentBottom,
                ),
                verticalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.detailBodyGap),
            ) {
                // Cover, header, review and map are single unkeyed items; only the place sections
                // carry keys.
                item {
                    TripCover(
                        trip,
                        imageLoader,
                        Modifier
                            .fillMaxWidth()
                            .height(TripsScreenV2Tokens.detailCoverHeight)
                            .clip(RoundedCornerShape(TripsScreenV2Tokens.detailCoverRadius)),
                    )
                }
                item { TripDetailHeader(trip) }
                // A null or blank review adds no item at all, so no empty memo box appears.
                trip.review?.takeIf(String::isNotBlank)?.let { review ->
                    item {
                        Text(
                            review,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(paper, RoundedCornerShape(TripsScreenV2Tokens.memoRadius))
                                .padding(
                                    horizontal = TripsScreenV2Tokens.memoHorizontal,
                                    vertical = TripsScreenV2Tokens.memoVertical,
                                ),
                            color = bark,
                            fontSize = FamilyMapType.body,
                            lineHeight = FamilyMapType.bodyLine,
                        )
                    }
                }
                // The map item is left out for a trip without places, and the place sections below
                // are then empty too.
                if (trip.places.isNotEmpty()) {
                    item {
                        // The map gets the full place list; its height and rounded clip come from
                        // the tokens here.
                        NaverTripMiniMap(
                            places = trip.places,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(TripsScreenV2Tokens.miniMapHeight)
                                .clip(RoundedCornerShape(TripsScreenV2Tokens.miniMapRadius)),
                        )
                    }
                }
                // Places are keyed by id, so ids must be unique within a trip, since the lazy list
                // rejects duplicate keys.
                items(trip.places, key = UiPlace::id) { place ->
                    TripPlaceSection(place, imageLoader)
                }
            }
        }
    }
}

@Composable
private fun TripDetailHeader(trip: UiTrip) {
    // A title row over a chip row, both using the same title gap.
    Column(verticalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.detailTitleGap)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.detailTitleGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(LineIcons.trip, null, Modifier.size(TripsScreenV2Tokens.detailTitleIcon), tint = terracotta)
            // The detail title may wrap to two lines before its ellipsis, while the featured list
            // card keeps it to one.
            Text(
                galleryTripTitle(trip),
                color = ink,
                fontSize = FamilyMapType.detailTitle,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Chips scroll sideways instead of wrapping, so a long region label cannot push the row
        // onto a second line.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.detailMetaGap),
        ) {
            TripMetaChip(LineIcons.calendar, tripDateRange(trip))
            // The region chip is dropped when gallerySafeLabel gives null for the region.
            gallerySafeLabel(trip.region)?.let { TripMetaChip(LineIcons.pin, it) }
            // The count comes from trip.placeCount, not from the size of places.
            TripMetaChip(LineIcons.trip, "${trip.placeCount}곳")
            // The text is the rating followed by a literal ".0", e.g. 4 becomes "4.0".
            trip.rating?.let { TripMetaChip(LineIcons.starFilled, "$it.0") }
        }
    }
}

@Composable
private fun TripMetaChip(icon: ImageVector, text: String) {
    // Background comes before padding, so the parchment fill covers the padding as well.
    Row(
        modifier = Modifier
            .background(parchment, RoundedCornerShape(TripsScreenV2Tokens.detailMetaRadius))
            .padding(
                horizontal = TripsScreenV2Tokens.detailMetaHorizontal,
                vertical = TripsScreenV2Tokens.detailMetaVertical,
            ),
        horizontalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.detailMetaInternalGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(TripsScreenV2Tokens.detailMetaIcon), tint = taupe)
        // One line only; with no overflow set, text longer than the chip is clipped.
        Text(text, color = bark, fontSize = FamilyMapType.meta, maxLines = 1)
    }
}

@Composable
private fun TripPlaceSection(place: UiPlace, imageLoader: PhotoDataLoader) {
    Column(verticalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.photoGridGap)) {
        Row(
            modifier = Modifier.padding(horizontal = TripsScreenV2Tokens.photoHeaderHorizontal),
            horizontalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.detailMetaInternalGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header icon and its tint both follow the place's category.
            Icon(
                LineIcons.category(place.category),
                null,
                Modifier.size(TripsScreenV2Tokens.photoHeaderIcon),
                tint = categoryColor(place.category),
            )
            // The name falls back to the category label when gallerySafeLabel gives null; weight
            // with fill = false lets a long name shrink and ellipsize so the date text after it
            // keeps its room, without stretching a short name.
            Text(
                gallerySafeLabel(place.name) ?: categoryLabel(place.category),
                modifier = Modifier.weight(1f, fill = false),
                color = ink,
                fontSize = TripsScreenV2Tokens.photoHeaderTitle,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Shows the category and the first ten characters of visitDate with dashes turned to
            // dots, e.g. 2024-05-01T10:00 becomes 2024.05.01.
            Text(
                "${categoryLabel(place.category)} · ${place.visitDate.take(10).replace('-', '.')}",
                color = taupe,
                fontSize = FamilyMapType.meta,
                maxLines = 1,
            )
        }
        // Three square tiles a row; a short row keeps its tiles at the full-row width.
        place.photos.chunked(3).forEach { rowPhotos ->
            Row(horizontalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.photoGridGap)) {
                // Each tile prefers the thumbnail and uses the full file URL only when the
                // thumbnail is blank.
                rowPhotos.forEach { photo ->
                    AuthenticatedImage(
                        fileUrl = photo.thumbUrl.ifBlank { photo.fileUrl },
                        imageLoader = imageLoader,
                        contentDescription = gallerySafeLabel(place.name) ?: "가족 여행 사진",
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(TripsDesignTokens.photoRadius)),
                        contentScale = ContentScale.Crop,
                    )
                }
                // Seven photos chunk into rows of 3, 3 and 1, so the last row gets 3 − 1 = 2
                // spacers with the same weight and aspect ratio as a tile.
                repeat(3 - rowPhotos.size) { Spacer(Modifier.weight(1f).aspectRatio(1f)) }
            }
        }
    }
}
