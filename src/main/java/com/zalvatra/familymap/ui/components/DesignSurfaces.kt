/*
 * Provides shared paper-style screen surfaces: a modifier that paints a cream fill with a
 * repeating dot grid, a full-size box wrapper that applies it, a page header with title, subtitle
 * and optional actions, and a dark pill button for the AI assistant. Colors, sizes and spacing all
 * come from theme tokens. The wrapper builds on the modifier, while the header and pill are
 * independent pieces meant to be placed inside it.
 */
package com.zalvatra.familymap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapTracking
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.aiGold
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paperDot
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import com.zalvatra.familymap.ui.theme.taupe

/**
 * The cream fill is drawn first, and the dots are then drawn over it in drawBehind, so any content
 * placed inside still renders above both.
 */
fun Modifier.familyMapPaperBackground(): Modifier = this
    .background(cream)
    .drawBehind {
        // Token sizes are converted to pixels here so the grid spacing scales with screen density.
        val step = SharedScreenTokens.dotGrid.toPx()
        val radius = SharedScreenTokens.dotRadius.toPx()
        var y = 0f
        // Both loops start at zero and use <=, so dots also land on the far edges when the size is
        // an exact multiple of the step. For example, a 100px height with a 20px step gives rows
        // at 0, 20, 40, 60, 80 and 100, which is six rows.
        while (y <= size.height) {
            var x = 0f
            while (x <= size.width) {
                drawCircle(color = paperDot, radius = radius, center = Offset(x, y))
                x += step
            }
            y += step
        }
    }

@Composable
fun FamilyMapPaperBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The caller's modifier is applied before fillMaxSize and the paper background, so any padding
    // the caller passes shrinks the painted area rather than insetting the content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .familyMapPaperBackground(),
        content = content,
    )
}

@Composable
fun PageTitleBlock(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    actions: (@Composable () -> Unit)? = null,
) {
    // The top padding adds the value from referenceStatusBarCompensation() to the title token, so
    // the header's offset depends on that function as well as the spacing token.
    Row(
        modifier = modifier
            .padding(
                start = FamilyMapSpacing.header,
                top = FamilyMapSpacing.pageTitleTop + referenceStatusBarCompensation(),
                end = FamilyMapSpacing.header,
                bottom = FamilyMapSpacing.pageTitleBottom,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Weight 1f gives the text column all the width the actions leave over, so a long title or
        // subtitle is cut off with an ellipsis instead of pushing the actions out of the row.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(SharedScreenTokens.pageTitleGap),
        ) {
            Text(
                text = title,
                color = ink,
                fontSize = FamilyMapType.pageTitle,
                lineHeight = FamilyMapType.pageTitleLine,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = FamilyMapTracking.pageTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = subtitle,
                color = taupe,
                fontSize = FamilyMapType.body,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // When actions is null nothing is emitted, and the text column takes the full row width.
        actions?.invoke()
    }
}

@Composable
fun AiAssistantPill(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The shadow and the background use the same rounded shape so the shadow follows the pill
    // outline. Because clickable comes before padding, the insets are part of the tap target.
    Row(
        modifier = modifier
            .height(FamilyMapSize.aiButtonHeight)
            .shadow(
                elevation = FamilyMapElevation.aiButton,
                shape = RoundedCornerShape(SharedScreenTokens.aiPillRadius),
                ambientColor = FamilyMapShadows.aiButton.color,
                spotColor = FamilyMapShadows.aiButton.color,
            )
            .background(ink, RoundedCornerShape(SharedScreenTokens.aiPillRadius))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(
                start = SharedScreenTokens.aiPillIconStartInset,
                end = SharedScreenTokens.aiPillHorizontalInset,
            ),
        horizontalArrangement = Arrangement.spacedBy(SharedScreenTokens.aiPillGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label beside it already names the button
        // for accessibility.
        Icon(
            imageVector = LineIcons.sparkleFilled,
            contentDescription = null,
            tint = aiGold,
            modifier = Modifier.size(SharedScreenTokens.aiPillIcon),
        )
        Text(
            text = "AI 여행 도우미",
            color = cream,
            fontSize = FamilyMapType.aiButton,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
