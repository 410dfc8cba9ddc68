/*
 * Draws a round terracotta header button with a centered plus icon in the paper color and passes
 * taps to the caller's onClick. Its sizes come from TripsScreenV2Tokens.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow

import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.TripsScreenV2Tokens
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.terracotta

@Composable
internal fun UploadButton(onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .size(TripsScreenV2Tokens.headerAction)
            .shadow(
                elevation = TripsScreenV2Tokens.headerActionShadow,
                shape = CircleShape,
            )
            .clickable(onClick = onClick),
        shape = CircleShape,
        color = terracotta,
    ) {
        UploadHeaderActionIcon()
    }
}

@Composable
private fun UploadHeaderActionIcon() {
    // Filling the Surface and centering the content keeps the smaller icon in the middle of the
    // circle.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            LineIcons.plus,
            "사진 올리기",
            modifier = Modifier.size(TripsScreenV2Tokens.headerActionIcon),
            tint = paper,
        )
    }
}
