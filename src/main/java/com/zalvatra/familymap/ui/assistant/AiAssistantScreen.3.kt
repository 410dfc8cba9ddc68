package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import com.zalvatra.familymap.ui.theme.tabBarDivider
import com.zalvatra.familymap.ui.theme.taupe

@Composable
private fun AssistantWelcome() {
    AiBubble {
        Text("가족 일정을 대신 정리해드릴게요.\n추천 질문으로 시작할 수 있어요.", color = ink, fontSize = FamilyMapType.body)
    }
}

@Composable
private fun AssistantTopBar(scheduleTitle: String?, onBack: () -> Unit, onNewChat: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(
                start = AssistantScreenV2Tokens.headerHorizontal,
                top = AssistantScreenV2Tokens.headerTop + referenceStatusBarCompensation(),
                end = AssistantScreenV2Tokens.headerHorizontal,
                bottom = AssistantScreenV2Tokens.headerBottom
            ),
        horizontalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.headerGap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The box matches the icon size, so the whole icon area takes the back tap.
        Box(
            modifier = Modifier
                .size(AssistantScreenV2Tokens.headerBack)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = LineIcons.back,
                contentDescription = "닫기",
                modifier = Modifier.size(AssistantScreenV2Tokens.headerBack),
                tint = bark
            )
        }
        // The assistant mark doubles as the new-chat button.
        AssistantMark(Modifier.clickable(onClick = onNewChat), "새 대화")
        // Weight 1 takes only the width left after the back button and mark, so long subtitles
        // ellipsize instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.headerTextGap)) {
            Text(
                text = "AI 여행 도우미",
                color = ink,
                fontSize = AssistantScreenV2Tokens.headerTitle,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1
            )
            // A null scheduleTitle shows the general subtitle; otherwise the title goes through
            // displayAssistantText and is cut to one line.
            Text(
                text = if (scheduleTitle == null) "우리 가족의 기록을 알고 있어요" else "${scheduleTitle.displayAssistantText()} 일정을 함께 보고 있어요",
                color = taupe,
                fontSize = FamilyMapType.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
    // Emitted after the Row rather than inside it, so the parent layout places it beneath the
    // header.
    HorizontalDivider(color = tabBarDivider)
}

/**
 * A read here during composition subscribes the caller to later writes.
 */
private fun chatText(state: MutableState<String>): String = state.value

private fun setChatText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun isSuggestionsOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setSuggestionsOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setInputFocused(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isInputFocused(state: MutableState<Boolean>): Boolean = state.value

private fun onSuggestionPicked(
    onSend: (String, (() -> Unit)?) -> Unit,
    focusManager: FocusManager,
    text: MutableState<String>,
    suggestion: AssistantSuggestion
) {
    // Sends the suggestion's prompt and mode before clearing the draft, then drops focus from the
    // input.
    onSend(suggestion.prompt, suggestion.mode)
    setChatText(text, "")
    focusManager.clearFocus()
}
