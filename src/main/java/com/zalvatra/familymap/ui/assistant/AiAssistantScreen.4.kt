package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import com.zalvatra.familymap.data.ai.LocalAiMessage
import com.zalvatra.familymap.data.ai.LocalAiRole
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.terracotta

// Draws one chat message; user bubbles sit at the end, assistant bubbles at the start with a shadow.
@Composable
internal fun MessageBubble(message: LocalAiMessage) {
    val isUser = message.role == LocalAiRole.USER
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
    ) {
        // The small tail radius goes on the bottom corner at the side the bubble is aligned to:
        // bottom-end for the user, bottom-start for the assistant.
        val shape = RoundedCornerShape(
            topStart = AssistantScreenV2Tokens.bubbleRadius,
            topEnd = AssistantScreenV2Tokens.bubbleRadius,
            bottomStart = if (isUser) AssistantScreenV2Tokens.bubbleRadius else FamilyMapRadius.bubbleTail,
            bottomEnd = if (isUser) FamilyMapRadius.bubbleTail else AssistantScreenV2Tokens.bubbleRadius,
        )
        // The user bubble adds an empty Modifier instead of a shadow, so only assistant bubbles
        // cast one, and each role has its own width cap.
        val bubbleModifier = Modifier
            .widthIn(max = if (isUser) AssistantScreenV2Tokens.userMaxWidth else AssistantScreenV2Tokens.aiMaxWidth)
            .then(if (isUser) Modifier else Modifier.shadow(FamilyMapElevation.card, shape, ambientColor = FamilyMapShadows.card.color, spotColor = FamilyMapShadows.card.color))
        Surface(
            modifier = bubbleModifier,
            shape = shape,
            color = if (isUser) terracotta else paper
        ) {
            // An empty message is still being generated, so show the typing indicator.
            if (message.content.isBlank()) {
                // Whitespace-only content also counts as blank here, and the dots take the
                // assistant vertical padding for either role.
                TypingDots(Modifier.padding(horizontal = AssistantScreenV2Tokens.bubbleHorizontal, vertical = AssistantScreenV2Tokens.aiBubbleVertical))
            } else {
                // Only assistant text goes through displayAssistantText; user text is shown
                // exactly as stored. Text colour is the opposite of the bubble colour: paper on
                // terracotta, ink on paper.
                Text(
                    text = if (isUser) message.content else displayAssistantText(message.content),
                    modifier = Modifier.padding(
                        horizontal = AssistantScreenV2Tokens.bubbleHorizontal,
                        vertical = if (isUser) AssistantScreenV2Tokens.userBubbleVertical else AssistantScreenV2Tokens.aiBubbleVertical
                    ),
                    color = if (isUser) paper else ink,
                    fontSize = FamilyMapType.bodyLarge,
                    lineHeight = FamilyMapType.bodyLargeLine,
                )
            }
        }
    }
}

/**
 * Same shape, width cap, shadow and colour as the assistant branch of MessageBubble, but holding
 * any composable content; change both together to keep them alike.
 */
@Composable
private fun AiBubble(content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(
        topStart = AssistantScreenV2Tokens.bubbleRadius,
        topEnd = AssistantScreenV2Tokens.bubbleRadius,
        bottomStart = FamilyMapRadius.bubbleTail,
        bottomEnd = AssistantScreenV2Tokens.bubbleRadius,
    )
    Surface(
        modifier = Modifier
            .widthIn(max = AssistantScreenV2Tokens.aiMaxWidth)
            .shadow(FamilyMapElevation.card, shape, ambientColor = FamilyMapShadows.card.color, spotColor = FamilyMapShadows.card.color),
        shape = shape,
        color = paper
    ) {
        // The content sits at the top-start corner, with the assistant text padding.
        Box(
            modifier = Modifier.padding(
                horizontal = AssistantScreenV2Tokens.bubbleHorizontal,
                vertical = AssistantScreenV2Tokens.aiBubbleVertical
            ),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}
