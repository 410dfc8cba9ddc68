package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import com.zalvatra.familymap.ui.theme.MemoryDimens
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.MemoryType
import com.zalvatra.familymap.ui.theme.errorBorder
import com.zalvatra.familymap.ui.theme.errorSoft
import com.zalvatra.familymap.ui.theme.successSoft

// Two small composables: a confirmation surface shown after saving and an
// inline error box that can be tapped when an action is supplied.
@Composable
private fun SavedConfirmation() {
    // This uses the same max width and errorRadius corners as InlineError, so both boxes line up
    // at the same size.
    Surface(
        modifier = Modifier.widthIn(max = AssistantScreenV2Tokens.aiMaxWidth),
        shape = RoundedCornerShape(AssistantScreenV2Tokens.errorRadius),
        color = successSoft,
        content = {
            Row(
                modifier = Modifier.padding(
                    horizontal = AssistantScreenV2Tokens.pad,
                    vertical = MemoryDimens.spaceMd
                ),
                horizontalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.spaceSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no description because the "Saved privately" text already states
                // the outcome.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(MemoryDimens.iconCommand),
                    tint = MemoryDimens.success
                )
                Text(
                    text = "Saved privately",
                    style = MemoryType.CardTitle,
                    color = MemoryDimens.successText
                )
            }
        }
    )
}

@Composable
private fun InlineError(onAction: (() -> Unit)?) {
    // Clicks are enabled only when onAction is non-null. With null, the surface shows no ripple
    // and ignores taps.
    Surface(
        modifier = Modifier
            .widthIn(max = AssistantScreenV2Tokens.aiMaxWidth)
            .clickable(enabled = onAction != null) { onAction?.invoke() },
        shape = RoundedCornerShape(AssistantScreenV2Tokens.errorRadius),
        color = errorSoft,
        border = BorderStroke(MemoryStroke.hairline, errorBorder),
        content = {
            Row(
                modifier = Modifier.padding(
                    horizontal = AssistantScreenV2Tokens.padLg,
                    vertical = AssistantScreenV2Tokens.padError
                ),
                horizontalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.spaceSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative, since the text beside it carries the message. A null
                // contentDescription keeps screen readers from announcing it twice.
                Icon(
                    imageVector = Icons.Outlined.ErrorOutline,
                    contentDescription = null,
                    modifier = Modifier.size(AssistantScreenV2Tokens.errorIcon),
                    tint = MemoryDimens.error
                )
                // Weight 1f gives the text only the width left after the icon and spacing, so a
                // long message wraps inside the capped width instead of pushing the icon out.
                // maxLines = 2 limits how tall the box can grow.
                Text(
                    text = "Can’t reach assistant. Tap to retry",
                    style = MemoryType.CardBody,
                    color = MemoryDimens.errorText,
                    modifier = Modifier.weight(1f),
                    maxLines = 2
                )
            }
        }
    )
}
