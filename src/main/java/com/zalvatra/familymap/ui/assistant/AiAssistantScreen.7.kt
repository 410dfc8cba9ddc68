package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.hairline
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta
import kotlin.text.take

// Chat composer: the suggestion row above the input field, the text input
// and the send or stop button.
@Composable
private fun ChatComposer(
    value: String,
    onValueChange: (String) -> Unit,
    isStreaming: Boolean,
    onSend: () -> Unit,
    onCancel: () -> Unit,
    onSuggestionClick: (AssistantSuggestion) -> Unit,
) {
    // True while streaming even with blank text, so the button stays enabled as a stop control;
    // otherwise it is enabled only when the text has a non-whitespace character.
    val canSend = isStreaming || value.isNotBlank()
    // imePadding keeps the composer above the on-screen keyboard, and navigationBarsPadding keeps
    // it clear of the system navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(cream)
            .imePadding()
            .navigationBarsPadding()
            .padding(
                top = AssistantScreenV2Tokens.composerTop,
                bottom = AssistantScreenV2Tokens.composerBottom,
            ),
        verticalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.composerGap),
    ) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.suggestionGap),
            contentPadding = PaddingValues(horizontal = AssistantScreenV2Tokens.composerHorizontal),
        ) {
            // Labels serve as item keys, so each suggestion label must be unique. LazyRow rejects
            // duplicate keys.
            items(assistantSuggestions, key = { suggestion -> suggestion.label }) { suggestion ->
                Surface(
                    modifier = Modifier.clickable(
                        enabled = !isStreaming,
                        onClick = { onSuggestionClick(suggestion) },
                    ),
                    shape = RoundedCornerShape(AssistantScreenV2Tokens.suggestionRadius),
                    color = AssistantScreenV2Tokens.ivory,
                    border = BorderStroke(MemoryStroke.hairline, hairline),
                ) {
                    // Each chip stays on one line and is ellipsised, so long labels don't change
                    // the row height.
                    Text(
                        text = suggestion.label,
                        modifier = Modifier.padding(
                            horizontal = AssistantScreenV2Tokens.suggestionHorizontalPadding,
                            vertical = AssistantScreenV2Tokens.suggestionVerticalPadding,
                        ),
                        color = ink.copy(alpha = .74f),
                        fontSize = FamilyMapType.bodyMedium,
                        lineHeight = FamilyMapType.bodyMediumLine,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AssistantScreenV2Tokens.composerHorizontal)
                .height(AssistantScreenV2Tokens.inputHeight),
            shape = RoundedCornerShape(AssistantScreenV2Tokens.inputRadius),
            color = paper,
            border = BorderStroke(MemoryStroke.hairline, hairline),
        ) {
            Row(
                modifier = Modifier.padding(
                    start = AssistantScreenV2Tokens.inputHorizontal,
                    end = AssistantScreenV2Tokens.inputTrailing,
                ),
                horizontalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.inputGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The hint shows only for an empty string, so a value of only spaces hides it
                    // even though sending stays disabled. The Box stacks the hint under the text
                    // field at the start edge.
                    if (value.isEmpty()) {
                        Text(
                            text = "숙소, 날짜, 하고 싶은 일을 알려주세요",
                            color = mist,
                            fontSize = FamilyMapType.bodyLarge,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Input longer than 2,000 characters, typed or pasted, is cut to its first
                    // 2,000 rather than rejected. The field is disabled while a reply streams.
                    BasicTextField(
                        value = value,
                        onValueChange = { onValueChange(it.take(2_000)) },
                        enabled = !isStreaming,
                        readOnly = false,
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyLarge.copy(
                            color = ink,
                            fontSize = FamilyMapType.bodyLarge,
                            lineHeight = FamilyMapType.bodyLargeLine,
                        ),
                        cursorBrush = SolidColor(terracotta),
                        keyboardActions = KeyboardActions(
                            onSend = { if (!isStreaming) onSend() },
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // One button serves both roles: while streaming it cancels, otherwise it sends.
                // Its enabled state and colour follow canSend, and its action follows isStreaming.
                Box(
                    modifier = Modifier
                        .size(AssistantScreenV2Tokens.send)
                        .background(
                            color = if (canSend) terracotta else parchment,
                            shape = CircleShape,
                        )
                        .clickable(
                            enabled = canSend,
                            onClick = if (isStreaming) onCancel else onSend,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The stop icon and its description appear only while streaming. The tint dims
                    // to taupe when the button is disabled.
                    Icon(
                        imageVector = if (isStreaming) Icons.Rounded.Stop else LineIcons.sendUp,
                        contentDescription = if (isStreaming) "답변 중지" else "보내기",
                        modifier = Modifier.size(AssistantScreenV2Tokens.sendIcon),
                        tint = if (canSend) paper else taupe,
                    )
                }
            }
        }
    }
}
