package com.zalvatra.familymap.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.components.AuthenticatedImage
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MapDesignRadius
import com.zalvatra.familymap.ui.theme.MapDesignSize
import com.zalvatra.familymap.ui.theme.MapDesignSpacing
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.taupe

// Draws a place's photos, category, visit date, title, rating, review and trip line,
// and the delete confirmation dialog.
@Composable
private fun PlaceMemorySheet(
    place: UiPlace,
    loadImage: suspend (String) -> ByteArray?,
    tripTitle: String?,
    onOpenTrip: (String) -> Unit,
    onDelete: () -> Unit,
) {
    // Computed once and shared by the badge background, dot and label so all three use the same
    // category color.
    val categoryColor = categoryColor(place.category)
    // Keyed on place.id so a pending delete confirmation is dropped when the sheet switches to
    // another place, instead of opening over the new one.
    var confirmDelete by remember(place.id) { mutableStateOf(false) }
    if (confirmDelete) {
        // Both buttons clear the flag, and confirm clears it before calling onDelete, so the
        // dialog never stays open after a choice. The body text differs only on whether the place
        // has photos.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = { TextButton(onClick = { confirmDelete = false; onDelete() }) { Text("삭제") } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("취소") } },
            title = { Text("장소 기록 삭제") },
            text = {
                Text(
                    if (place.photos.isEmpty()) "지도에서 이 장소와 마커가 삭제됩니다."
                    else "사진은 갤러리에 남고 이 장소와 위치 연결만 삭제됩니다.",
                )
            },
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(
            start = FamilyMapSpacing.screen,
            end = FamilyMapSpacing.screen,
            bottom = FamilyMapSpacing.xl,
        ),
        verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.md), horizontalAlignment = Alignment.Start,
    ) {
        if (place.photos.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().height(FamilyMapSize.mapThumbnail),
                Arrangement.spacedBy(FamilyMapSpacing.xs),
                Alignment.Top,
            ) {
                // At most three tiles are drawn, each taking an equal share of the row width
                // whether there are one, two or three.
                place.photos.take(3).forEachIndexed { index, photo ->
                    Box(
                        Modifier.weight(1f).fillMaxHeight()
                            .clip(RoundedCornerShape(FamilyMapRadius.thumbnail))
                            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(FamilyMapRadius.thumbnail)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        AuthenticatedImage(
                            photo.thumbUrl, loadImage,
                            contentDescription = "${place.displayMapName()} 사진 ${index + 1}",
                            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                        )
                        // Only the third tile gets the overlay, and only when more than three
                        // photos exist. It is drawn after the image so it sits on top and counts
                        // the hidden photos: 5 photos show "+2".
                        if (index == 2 && place.photos.size > 3) {
                            Box(
                                Modifier.fillMaxSize().background(ink.copy(alpha = .52f)),
                                contentAlignment = Alignment.Center,
                            ) { Text("+${place.photos.size - 3}", color = paper, fontWeight = FontWeight.Bold) }
                        }
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.placeMetaGap)) {
            Row(
                Modifier.background(
                    categoryColor.copy(alpha = 0.11f),
                    RoundedCornerShape(MapDesignRadius.categoryBadge),
                ).padding(
                    horizontal = MapDesignSpacing.categoryBadgeHorizontal,
                    vertical = MapDesignSpacing.categoryBadgeVertical,
                ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.categoryBadgeGap),
            ) {
                Box(Modifier.size(MapDesignSize.categoryBadgeDot).background(categoryColor, CircleShape))
                Text(categoryLabel(place.category), color = categoryColor, fontSize = MapDesignTypography.placeMetadata, fontWeight = FontWeight.SemiBold)
            }
            Text(
                text = place.formattedVisitDate(),
                color = taupe,
                fontSize = MapDesignTypography.placeMetadata,
            )
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the title only the width left after the rating and menu button, so a
            // long name is cut with an ellipsis rather than pushing them off screen.
            Text(
                place.displayMapName(),
                style = MaterialTheme.typography.headlineSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Shown only when a rating exists. The number is printed with its own toString, with
            // no extra formatting.
            place.rating?.let {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.ratingGap)) {
                    Icon(LineIcons.starFilled, null, Modifier.size(MapDesignSize.ratingIcon), tint = MaterialTheme.colorScheme.tertiary)
                    Text(it.toString(), color = ink, fontWeight = FontWeight.Bold)
                }
            }
            // This button only raises the confirmation. onDelete is reached solely through the
            // dialog's confirm button.
            IconButton(onClick = { confirmDelete = true }) { Text("⋯") }
        }
        // Falls back in order: the review with internal references stripped, then the stripped
        // address, then a fixed phrase. A review that is blank after stripping counts as missing,
        // so "   " shows the address.
        Text(
            text = place.review?.withoutInternalReferences()?.takeIf { it.isNotBlank() }
                ?: place.address.withoutInternalReferences().takeIf { it.isNotBlank() }
                ?: "함께한 순간을 오래 기억해요.",
            color = bark,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The trip chip and its button appear only when tripId is set. Otherwise this row
            // stays empty.
            place.tripId?.let { tripId ->
                Row(
                    Modifier.weight(1f).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(FamilyMapRadius.chip))
                        .padding(horizontal = FamilyMapSpacing.md, vertical = FamilyMapSpacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm),
                ) {
                    Icon(LineIcons.trip, null, Modifier.size(FamilyMapSize.iconSmall), tint = taupe)
                    Text(
                        tripTitle?.safeMapLabel("여행 기록") ?: "여행 기록",
                        color = bark,
                        fontSize = MapDesignTypography.tripMetadata,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                }
                // Kept outside the weighted chip so the button keeps its full width and only the
                // title text is truncated.
                TextButton(onClick = { onOpenTrip(tripId) }) { Text("연결된 여행 기록 보기") }
            }
        }
    }
}
