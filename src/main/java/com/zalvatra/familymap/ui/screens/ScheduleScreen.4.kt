package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.mapToneDark
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.MemoryTypography
import com.zalvatra.familymap.ui.theme.cardBorder
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

// A tappable card for one past itinerary: the trip title and a "view history" link.
@Composable
private fun PastScheduleRow(
    itinerary: UiItinerary,
    onClick: () -> Unit
) {
    // The whole card is the tap target, so the "view history" text has no click handler of its
    // own.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(FamilyMapRadius.card),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(MemoryStroke.hairline, cardBorder)
    ) {
        Row(
            modifier = Modifier.padding(FamilyMapSpacing.lg),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An empty, fixed-size tile in the dark map tone; it has no image content.
            Box(
                modifier = Modifier
                    .size(FamilyMapSize.search)
                    .background(
                        color = mapToneDark,
                        shape = RoundedCornerShape(FamilyMapRadius.thumbnail)
                    )
            )
            // weight(1f) gives this column all width left over after the thumbnail and the link,
            // so the link always stays at the right edge however long the title is.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = FamilyMapSpacing.md),
                verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xxs)
            ) {
                Text(
                    text = "지난 여행",
                    color = taupe,
                    fontSize = MemoryTypography.label
                )
                // Held to one line with an ellipsis so a long title cannot grow the card's height
                // or push the link off the row.
                Text(
                    text = displayScheduleTitle(itinerary),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Text(
                text = "기록 보기 →",
                color = terracotta,
                fontSize = MemoryTypography.label,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
