package com.zalvatra.familymap.map

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.zalvatra.familymap.ui.components.AuthenticatedImage
import com.zalvatra.familymap.ui.components.ImageLoader
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MapDesignSize
import com.zalvatra.familymap.ui.theme.MapDesignSpacing
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.MapVisualTreatment
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

import java.util.Locale

/**
 * Used as the itemContent of a lazy list: index must be below items.size, or the lookup throws.
 */
internal class MapTripCarouselItem(
    private val items: List<MapTripSummary>,
    private val onTripSelected: (MapTripSummary) -> Unit,
    private val focusedTripId: State<String?>,
    private val imageLoader: ImageLoader
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Reading focusedTripId.value here makes only this item recompose when focus changes; a
        // null focus leaves every card unfocused.
        val isFocused = item.id == focusedTripId.value
        Row(
            modifier = Modifier
                .width(MapDesignSize.carouselCardOuterWidth)
                .shadow(
                    elevation = if (isFocused) {
                        // The focused card floats higher and takes the selected shadow colours so
                        // it stands out in the row.
                        FamilyMapElevation.floatingCard
                    } else {
                        FamilyMapElevation.raisedCard
                    },
                    shape = RoundedCornerShape(FamilyMapRadius.mediumCard),
                    ambientColor = if (isFocused) {
                        MapVisualTreatment.selectedCarouselShadow
                    } else {
                        MapVisualTreatment.carouselShadow
                    },
                    spotColor = if (isFocused) {
                        MapVisualTreatment.selectedCarouselShadow
                    } else {
                        MapVisualTreatment.carouselShadow
                    }
                )
                .background(paper, RoundedCornerShape(FamilyMapRadius.mediumCard))
                .then(
                    if (isFocused) {
                        // The border sits after the background so it draws over the card fill,
                        // using the same corner radius.
                        Modifier.border(
                            width = MapScreenTokens.carouselSelectedBorder,
                            color = terracotta,
                            shape = RoundedCornerShape(FamilyMapRadius.mediumCard)
                        )
                    } else {
                        // The empty Modifier leaves the chain unchanged for unfocused cards.
                        Modifier
                    }
                )
                .clickable(role = Role.Button) {
                    onTripSelected(item)
                }
                .padding(MapScreenTokens.carouselCardInset),
            horizontalArrangement = Arrangement.spacedBy(MapScreenTokens.carouselCardGap),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AuthenticatedImage(
                fileUrl = item.thumbnailUrl,
                imageLoader = imageLoader,
                contentDescription = "${item.title} 대표 사진",
                modifier = Modifier
                    .size(MapScreenTokens.carouselThumb)
                    .clip(RoundedCornerShape(FamilyMapRadius.thumbnail)),
                contentScale = ContentScale.Crop
            )
            // Fixing the column to the thumbnail height lets the spacer push the rating down to
            // the image's bottom edge.
            Column(
                modifier = Modifier
                    .height(MapScreenTokens.carouselThumb)
                    .weight(1f)
                    .padding(vertical = MapDesignSpacing.carouselTextVertical),
                verticalArrangement = Arrangement.spacedBy(MapDesignSpacing.ratingGap),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.title,
                    color = ink,
                    fontSize = MapDesignTypography.carouselTitle,
                    fontWeight = FontWeight.ExtraBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = buildString {
                        append("${item.placeCount}곳")
                        // A blank month drops the separator too: 3 places and no month give "3곳",
                        // not "3곳 · ".
                        if (item.month.isNotBlank()) append(" · ${item.month}")
                    },
                    color = taupe,
                    fontSize = MapDesignTypography.carouselMeta,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.weight(1f))
                // With no rating the whole star row is left out, and the spacer keeps the title
                // block at the top.
                item.rating?.toDouble()?.let { rating ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.ratingGap),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            LineIcons.starFilled,
                            contentDescription = null,
                            modifier = Modifier.size(MapDesignSize.ratingIcon),
                            tint = MaterialTheme.colorScheme.tertiary
                        )
                        // A fixed locale keeps the decimal point independent of device settings;
                        // 3.86 shows as "3.9".
                        Text(
                            text = String.format(Locale.KOREA, "%.1f", rating),
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = MapDesignTypography.carouselMeta,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
