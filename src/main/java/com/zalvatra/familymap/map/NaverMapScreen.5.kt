package com.zalvatra.familymap.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.MapDesignElevation
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.MapVisualTreatment
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.ink
import java.util.Locale

fun vehicleRouteActionLabel(
    isLoading: Boolean,
    hasRoute: Boolean,
    hasError: Boolean,
): String = when {
    // Branch order sets priority: loading wins over an existing route, and a route wins over an
    // error.
    isLoading -> "계산 중"
    hasRoute -> "차량 다시 계산"
    hasError -> "차량 다시 시도"
    else -> "차량 계산"
}

/**
 * Input is meters. From 1_000 up it shows kilometers to one decimal, so 1_234.0 gives "1.2km".
 * Below that it truncates to whole meters, so 999.9 gives "999m".
 */
private fun Double.routeDistance(): String = if (this >= 1_000.0) {
    "%.1fkm".format(Locale.KOREA, this / 1_000.0)
} else {
    "${toInt()}m"
}

private fun Double.routeDuration(): String {
    // Input is milliseconds, truncated to whole minutes. The floor of 1 makes a sub-minute route
    // read "1분" rather than "0분". For example, 3_725_000 ms gives 62 minutes, shown as "1시간 2분".
    val minutes = (this / 60_000.0).toInt().coerceAtLeast(1)
    val hours = minutes / 60
    val rest = minutes % 60
    return buildString {
        // Hours are left out when zero, but minutes always appear, so 120 minutes reads "2시간 0분".
        if (hours > 0) append("${hours}시간 ")
        append("${rest}분")
    }
}

@Composable
private fun MapFilterChip(
    label: String,
    color: Color?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val containerColor = if (selected) ink else MaterialTheme.colorScheme.surface
    val contentColor = if (selected) MaterialTheme.colorScheme.background else bark
    // Padding comes after selectable, so the horizontal padding stays inside the click target.
    Row(
        modifier = Modifier
            .height(MapScreenTokens.chipHeight)
            .shadow(
                elevation = if (selected) MapDesignElevation.selectedChip else MapDesignElevation.chip,
                shape = RoundedCornerShape(FamilyMapRadius.chip),
                ambientColor = if (selected) MapVisualTreatment.selectedChipShadow else MapVisualTreatment.chipShadow,
                spotColor = if (selected) MapVisualTreatment.selectedChipShadow else MapVisualTreatment.chipShadow,
            )
            .background(color = containerColor, shape = RoundedCornerShape(FamilyMapRadius.chip))
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(horizontal = MapScreenTokens.chipHorizontal),
        horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null color draws no dot, leaving only the label.
        if (color != null) {
            Box(
                modifier = Modifier
                    .size(FamilyMapSize.categoryDot)
                    .background(color = color, shape = CircleShape),
            )
        }
        Text(
            text = label,
            color = contentColor,
            fontSize = MapDesignTypography.filterLabel,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
