package com.zalvatra.familymap.ui.assistant

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

/**
 * Status text stops at two lines with an ellipsis, so a long message cannot grow the bubble.
 */
@Composable
private fun StatusRow(message: String) {
    AiBubble {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.errorGap),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TypingDots()
            Text(
                text = message,
                color = taupe,
                fontSize = FamilyMapType.metaLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

@Composable
private fun TypingDots(modifier: Modifier = Modifier) {
    // One remembered transition drives all three dots, so they share a clock and keep their
    // offsets across recompositions.
    val transition = rememberInfiniteTransition(label = "assistant-typing")

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With index 0, 1 and 2 the delays are 0, 130 and 260 ms, so each dot fades from 0.28 to
        // full alpha over 520 ms and back, a quarter cycle behind the one before it.
        repeat(3) { index ->
            // Each dot starts later so the three pulse in sequence.
            val alpha = transition.animateFloat(
                initialValue = 0.28f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = 520,
                        delayMillis = index * 130
                    ),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "assistant-typing-dot-$index"
            ).value
            // Dot diameter equals the row spacing, so each gap is one dot wide.
            Box(
                modifier = Modifier
                    .size(FamilyMapSpacing.xs)
                    .background(
                        color = terracotta.copy(alpha = alpha),
                        shape = CircleShape
                    )
            )
        }
    }
}
