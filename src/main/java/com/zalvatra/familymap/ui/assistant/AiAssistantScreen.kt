/*
 * Renders the AI assistant chat screen in Jetpack Compose: a top bar, a scrolling list of messages
 * followed by optional status, itinerary-draft, saved, error and sources items, and a composer
 * with suggestion chips, a text field and a send-or-stop button. Everything displayed is read from
 * one AssistantUiState, and sending, cancelling, saving, retrying, previewing on the map and
 * starting over all leave through callbacks. The screen itself keeps only the typed text and two
 * scroll flags. ChatScreen counts the optional items it emits to find a trailing anchor item, and
 * an effect scrolls to that anchor whenever the shown content changes, unless the user has
 * scrolled away from the bottom. Assistant, draft, source and title text passes through
 * displayAssistantText, which swaps internal id tokens and numbered place placeholders for a
 * generic label.
 */
package com.zalvatra.familymap.ui.assistant

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.AssistantUiState
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalFocusManager
import com.zalvatra.familymap.ui.components.familyMapPaperBackground
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import com.zalvatra.familymap.ui.theme.tabBarDivider
import com.zalvatra.familymap.ui.theme.taupe
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.shadow
import com.zalvatra.familymap.data.ai.LocalAiMessage
import com.zalvatra.familymap.data.ai.LocalAiRole
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.terracotta
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ErrorOutline
import com.zalvatra.familymap.ui.theme.MemoryDimens
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.MemoryType
import com.zalvatra.familymap.ui.theme.errorBorder
import com.zalvatra.familymap.ui.theme.errorSoft
import com.zalvatra.familymap.ui.theme.successSoft
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.hairline
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.aiGold
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import com.zalvatra.familymap.ui.theme.FamilyMapTracking

// Entry point of the assistant screen: wraps the chat content with back-press handling.
@Composable
fun AiAssistantScreen(
    state: AssistantUiState,
    onBack: () -> Unit,
    onSend: (String, String) -> Unit,
    onCancelResponse: () -> Unit,
    onSaveDraft: () -> Unit,
    onRetryFailure: () -> Unit,
    onPreviewMap: (AiItineraryDraftDto) -> Unit,
    onNewConversation: () -> Unit,
) {
    // Intercepts the system back press while this screen is composed and sends it to the same
    // onBack that the top bar's close icon calls.
    BackHandler(onBack = onBack)
    // Every callback is passed through unchanged, so this wrapper adds only the back handling.
    ChatScreen(
        state = state,
        onBack = onBack,
        onSend = onSend,
        onCancelResponse = onCancelResponse,
        onSaveDraft = onSaveDraft,
        onRetryFailure = onRetryFailure,
        onPreviewMap = onPreviewMap,
        onNewConversation = onNewConversation,
    )
}

/**
 * Number of dots TypingDots draws; with TypingDelayMillis the third dot (index 2) starts 260 ms
 * after the first.
 */
private const val TypingDotCount = 3

/**
 * ChatComposer keeps only the first 2,000 characters of any edit through take(), so pasting 2,500
 * characters leaves the first 2,000 in the field.
 */
private const val MaxInputLength = 2_000

/**
 * Length of one fade pass of a typing dot; with RepeatMode.Reverse the alpha rises over this span
 * and then falls over another.
 */
private const val TypingDurationMillis = 520

/**
 * Per-dot start offset, multiplied by the dot index: 0, 130 and 260 ms for the three dots.
 */
private const val TypingDelayMillis = 130

/**
 * Lowest alpha a typing dot reaches, so a dimmed dot stays faintly visible instead of vanishing.
 */
private const val TypingMinimumAlpha = 0.28f

private const val TypingMaximumAlpha = 1f

/**
 * Used by formatAssistantDuration to split a minute count into hours and leftover minutes.
 */
private const val MinutesPerHour = 60

/**
 * ItineraryDraftCard shows at most this many stop rows, counted across all days; the rest are only
 * reported as a count in the footer line.
 */
private const val MaxPreviewStops = 5

/**
 * Matches a whole-word token starting with FMQA- followed by letters, digits, underscores or
 * hyphens, in any letter case, so "fmqa-ab_12" is caught as well as the upper-case form.
 */
private val internalAssistantIdPattern =
    Regex("""\bFMQA-[A-Z0-9_-]+\b""", RegexOption.IGNORE_CASE)

/**
 * Matches "장소" plus whitespace plus digits, such as "장소 3", but only when no Hangul, Latin letter
 * or digit touches it on either side, so a longer word that merely ends in "장소" is left alone.
 */
private val placeholderPlacePattern =
    Regex("""(?<![가-힣A-Za-z0-9])장소\s+\d+(?![가-힣A-Za-z0-9])""")

/**
 * Fixed suggestion chips; each label is also the LazyRow key in ChatComposer, so labels must stay
 * unique, and each mode is sent as onSend's second argument instead of the "auto" used for typed
 * text.
 */
private val assistantSuggestions = listOf(
    AssistantSuggestion(
        label = "아이와 가기 좋은 곳",
        prompt = "아이와 함께 가기 좋은 장소를 추천해 줘",
        mode = "chat",
    ),
    AssistantSuggestion(
        label = "비 오는 날 코스",
        prompt = "비 오는 날에도 편하게 다닐 수 있는 가족 여행 코스를 짜줘",
        mode = "itinerary",
    ),
    AssistantSuggestion(
        label = "지난 여행처럼",
        prompt = "우리 가족이 좋아했던 지난 여행과 비슷한 일정을 추천해 줘",
        mode = "itinerary",
    ),
)

/**
 * Owns the typed text and the scroll-following state, builds the message list in a fixed order
 * ending with an anchor item, and wires the composer's send, cancel and suggestion actions to the
 * callbacks.
 */
@Composable
private fun ChatScreen(
    state: AssistantUiState,
    onBack: () -> Unit,
    onSend: (String, String) -> Unit,
    onCancelResponse: () -> Unit,
    onSaveDraft: () -> Unit,
    onRetryFailure: () -> Unit,
    onPreviewMap: (AiItineraryDraftDto) -> Unit,
    onNewConversation: () -> Unit,
) {
    // Saveable, so typed text survives recreation; kept as a MutableState object and not only a
    // delegate so onSuggestionPicked can clear it from outside this function.
    val chatState = rememberSaveable { mutableStateOf("") }
    var draft by chatState
    val listState = rememberLazyListState()
    // Starts true so the first content to arrive is scrolled into view; the scroll observer flips
    // it off once the user scrolls so the last item is no longer visible.
    val isFollowLatest = remember { mutableStateOf(true) }
    // Raised while the effect below scrolls the list itself, so the observer does not read that
    // programmatic movement as the user leaving the bottom.
    val isAutoScrolling = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val latestMessage = state.messages.lastOrNull()
    // Must match the condition guarding the status item below, since bottomAnchorIndex adds it.
    // Example: 4 messages while streaming with an error and nothing else gives 4 + 1 + 1 = 6; the
    // items are messages 0 to 3, status 4, error 5, so the anchor sits at index 6.
    val statusItemCount = if (state.isStreaming || state.streamStatus != null) 1 else 0
    // Index of the bottom anchor: one slot for every list item rendered before it.
    val bottomAnchorIndex = state.messages.size +
        statusItemCount +
        (if (state.itineraryDraft != null) 1 else 0) +
        (if (state.savedItineraryId != null) 1 else 0) +
        (if (state.errorMessage != null) 1 else 0) +
        (if (state.sources.isNotEmpty()) 1 else 0) +
        (if (state.messages.isEmpty()) 1 else 0)

    // Keyed on listState only, so this collector runs for the screen's lifetime and re-evaluates
    // following on every change of the first visible index or offset.
    LaunchedEffect(listState) {
        snapshotFlow {
            listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
        }.collect {
            // Keep following the newest message only while the last item is visible.
            if (!isAutoScrolling.value) {
                // Layout info is read at collection time, after the scroll moved, so it reflects
                // the new set of visible items; an empty list counts as following.
                val layoutInfo = listState.layoutInfo
                isFollowLatest.value =
                    layoutInfo.totalItemsCount == 0 || layoutInfo.visibleItemsInfo.lastOrNull()?.index == layoutInfo.totalItemsCount - 1
            }
        }
    }

    // Restarts on any change to these keys: a new message id, the last message's content growing
    // while streamed, a status text, a draft, a saved id, an error or a new sources list. A
    // restart cancels a scroll still in progress.
    LaunchedEffect(
        latestMessage?.id,
        latestMessage?.content,
        state.streamStatus,
        state.itineraryDraft,
        state.savedItineraryId,
        state.errorMessage,
        state.sources,
    ) {
        // When the user has scrolled up to read older messages, new content does not pull the list
        // back down.
        if (!isFollowLatest.value) return@LaunchedEffect

        // The flag brackets the scroll so the observer ignores the position changes this scroll
        // produces.
        isAutoScrolling.value = true
        try {
            // Jumps without animation to the 1 dp anchor item, which is the last item, so the
            // whole tail of the list ends up in view.
            listState.scrollToItem(bottomAnchorIndex)
        } finally {
            // Runs in finally so the flags are reset even when a newer key change cancels this
            // effect mid-scroll; following is set back on because the list was just sent to the
            // bottom.
            isAutoScrolling.value = false
            isFollowLatest.value = true
        }
    }

    // Remembered per onSend and focusManager; it reads draft through the delegate when invoked, so
    // it always sees the current text, not the text at the time it was created.
    val sendCurrentDraft = remember(onSend, focusManager) {
        {
            // Trimmed text is sent, so "  hi " goes out as "hi"; whitespace-only text sends
            // nothing and the field keeps its content.
            val request = draft.trim()
            if (request.isNotEmpty()) {
                onSend(request, "auto")
                // The field is cleared only after a successful send, and focus is dropped from the
                // text field.
                draft = ""
                focusManager.clearFocus()
            }
        }
    }
    Box(
        modifier = Modifier.fillMaxSize().familyMapPaperBackground(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            AssistantTopBar(
                scheduleTitle = state.selectedItineraryTitle,
                onBack = onBack,
                onNewChat = onNewConversation,
            )
            // weight(1f) gives the list all height left between the top bar and the composer; the
            // emission order below must stay aligned with the terms summed into bottomAnchorIndex.
            LazyColumn(
                modifier = Modifier.weight(1f),
                state = listState,
                contentPadding = PaddingValues(
                    start = AssistantScreenV2Tokens.messageHorizontal,
                    top = AssistantScreenV2Tokens.messageTop,
                    end = AssistantScreenV2Tokens.messageHorizontal,
                    bottom = AssistantScreenV2Tokens.messageGap,
                ),
                verticalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.messageGap),
            ) {
                if (state.messages.isEmpty()) {
                    // Counted by the messages.isEmpty() term of bottomAnchorIndex, so with no
                    // messages and nothing else the anchor is at index 1.
                    item { AssistantWelcome() }
                }
                // Keyed by message id so a streamed message keeps its item identity as its content
                // grows; Compose rejects duplicate keys, so ids must be unique within the list.
                items(state.messages, key = { message -> message.id }) { message ->
                    MessageBubble(message = message)
                }
                if (statusItemCount != 0) {
                    item {
                        // Falls back to a fixed text when streamStatus is null; both pass through
                        // displayAssistantText.
                        StatusRow(
                            displayAssistantText(
                                state.streamStatus
                                    ?: "\ub2f5\ubcc0\uc744 \uc815\ub9ac\ud558\uace0 \uc788\uc5b4\uc694",
                            ),
                        )
                    }
                }
                // Inside this block draft names the itinerary draft and shadows the typed text of
                // the same name.
                state.itineraryDraft?.let { draft ->
                    item {
                        // The card's own buttons call onSaveDraft and onPreviewMap; isSavingDraft
                        // only switches the save button's label and enabled state.
                        ItineraryDraftCard(draft, state.isSavingDraft, onSaveDraft, onPreviewMap)
                    }
                }
                if (state.savedItineraryId != null) {
                    // Shown whenever savedItineraryId is non-null, independent of whether a draft
                    // card is also present.
                    item { SavedConfirmation() }
                }
                state.errorMessage?.let { message ->
                    item {
                        // A null callback is passed when state.showRetry is false.
                        InlineError(message, if (state.showRetry) onRetryFailure else null)
                    }
                }
                // Each source shows its label, else its title, else its type; only null falls
                // through, so an empty label is kept, becomes blank and is then dropped by takeIf
                // instead of falling back to the title.
                if (state.sources.isNotEmpty()) {
                    item {
                        Text(
                            text =
                                state.sources
                                    .mapNotNull { source ->
                                        displayAssistantText(source.label ?: source.title ?: source.type).takeIf { it.isNotBlank() }
                                    }
                                    .joinToString(" · "),
                            color = taupe,
                            fontSize = FamilyMapType.caption,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Fixed-key 1 dp spacer that the auto-scroll effect targets; it is always the last
                // item, so its index equals the count of everything emitted before it.
                item(key = "assistant-bottom-anchor") { Spacer(Modifier.height(1.dp)) }
            }
            // Remembered without keys; it writes through the draft delegate into chatState, so one
            // stable lambda serves every recomposition.
            val onPromptChange = remember { { value: String -> draft = value } }
            // Rebuilt only when onSend or focusManager changes; it works on chatState directly
            // through onSuggestionPicked rather than on the draft delegate.
            val onSuggestion = remember(onSend, focusManager) {
                { suggestion: AssistantSuggestion ->
                    onSuggestionPicked(onSend, focusManager, chatState, suggestion)
                }
            }
            // The composer gets the current text and isStreaming, which decides whether the round
            // button sends or cancels.
            ChatComposer(
                value = draft,
                onValueChange = onPromptChange,
                isStreaming = state.isStreaming,
                onSend = sendCurrentDraft,
                onCancel = onCancelResponse,
                onSuggestionClick = onSuggestion,
            )
        }
    }
}

@Composable
private fun AssistantWelcome() {
    AiBubble {
        Text("가족 일정을 대신 정리해드릴게요.\n추천 질문으로 시작할 수 있어요.", color = ink, fontSize = FamilyMapType.body)
    }
}

@Composable
private fun AssistantTopBar(scheduleTitle: String?, onBack: () -> Unit, onNewChat: () -> Unit) {
    // statusBarsPadding keeps the row below the status bar, and the top padding adds
    // referenceStatusBarCompensation() to the header token on top of that.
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
        // The back box is the tap target and has the same size as the icon, so the clickable area
        // equals the icon's bounds.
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
        // The avatar mark doubles as the new-conversation button; its content description names
        // that action for accessibility services.
        AssistantMark(Modifier.clickable(onClick = onNewChat), "새 대화")
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.headerTextGap)) {
            Text(
                text = "AI 여행 도우미",
                color = ink,
                fontSize = AssistantScreenV2Tokens.headerTitle,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1
            )
            // With no selected itinerary a fixed line is shown; otherwise the itinerary title,
            // passed through displayAssistantText, is embedded in the sentence and cut to one
            // line.
            Text(
                text = if (scheduleTitle == null) "우리 가족의 기록을 알고 있어요" else "${displayAssistantText(scheduleTitle)} 일정을 함께 보고 있어요",
                color = taupe,
                fontSize = FamilyMapType.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
    // Emitted after the Row as a sibling, so it relies on the caller's Column to stack it under
    // the header.
    HorizontalDivider(color = tabBarDivider)
}

private fun chatText(state: MutableState<String>): String = state.value

/**
 * Used by onSuggestionPicked to clear the typed text through the shared MutableState.
 */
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

/**
 * Sends the chip's prompt with the chip's own mode and then clears whatever text the user had
 * typed, even though that text was not sent.
 */
private fun onSuggestionPicked(
    onSend: (String, String) -> Unit,
    focusManager: FocusManager,
    text: MutableState<String>,
    suggestion: AssistantSuggestion
) {
    onSend(suggestion.prompt, suggestion.mode)
    setChatText(text, "")
    focusManager.clearFocus()
}

// Draws one chat message; user bubbles sit at the end, assistant bubbles at the start with a shadow.
@Composable
internal fun MessageBubble(message: LocalAiMessage) {
    // Only LocalAiRole.USER counts as the user; any other role is drawn as an assistant bubble.
    val isUser = message.role == LocalAiRole.USER
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
    ) {
        // The small tail corner sits on the speaker's side: bottom-end for the user, bottom-start
        // for the assistant.
        val shape = RoundedCornerShape(
            topStart = AssistantScreenV2Tokens.bubbleRadius,
            topEnd = AssistantScreenV2Tokens.bubbleRadius,
            bottomStart = if (isUser) AssistantScreenV2Tokens.bubbleRadius else FamilyMapRadius.bubbleTail,
            bottomEnd = if (isUser) FamilyMapRadius.bubbleTail else AssistantScreenV2Tokens.bubbleRadius,
        )
        // User and assistant bubbles use different maximum widths, and only assistant bubbles get
        // the card shadow.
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
                TypingDots(Modifier.padding(horizontal = AssistantScreenV2Tokens.bubbleHorizontal, vertical = AssistantScreenV2Tokens.aiBubbleVertical))
            } else {
                // User text is shown exactly as typed; assistant text is masked by
                // displayAssistantText first.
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
 * Same shape, width cap and shadow as an assistant MessageBubble, so the welcome text and status
 * row look like assistant messages.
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

@Composable
private fun StatusRow(message: String) {
    AiBubble {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AssistantScreenV2Tokens.errorGap),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TypingDots()
            // The status text is capped at two lines and ellipsized; the dots stay beside it in
            // the same row.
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
    // One infinite transition drives all dots, so their animations share a clock and differ only
    // by their delays.
    val transition = rememberInfiniteTransition(label = "assistant-typing")

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With Reverse repeat each dot's alpha swings between 0.28 and 1; dot 0 starts at once,
        // dot 1 after 130 ms, dot 2 after 260 ms.
        repeat(TypingDotCount) { index ->
            // Each dot starts later so the three pulse in sequence.
            val alpha = transition.animateFloat(
                initialValue = TypingMinimumAlpha,
                targetValue = TypingMaximumAlpha,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = TypingDurationMillis,
                        delayMillis = index * TypingDelayMillis
                    ),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "assistant-typing-dot-$index"
            ).value
            // Each dot's diameter equals the row spacing (FamilyMapSpacing.xs), so the gaps are as
            // wide as the dots.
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

// Two small composables: a confirmation surface shown after saving and an
// inline error box that can be tapped when an action is supplied.
@Composable
private fun SavedConfirmation() {
    // Static surface with a fixed message and no action; ChatScreen shows it whenever a saved
    // itinerary id is present.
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
                // The icon has no description because the "일정에 저장했어요" text already states
                // the outcome.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(MemoryDimens.iconCommand),
                    tint = MemoryDimens.success
                )
                Text(
                    text = "일정에 저장했어요",
                    style = MemoryType.CardTitle,
                    color = MemoryDimens.successText
                )
            }
        }
    )
}

@Composable
private fun InlineError(message: String, onAction: (() -> Unit)?) {
    // The whole surface is the tap target, and it is clickable only when onAction is non-null, so
    // errors without retry ignore taps.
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
                // No content description, since the message text beside the icon carries the
                // meaning.
                Icon(
                    imageVector = Icons.Outlined.ErrorOutline,
                    contentDescription = null,
                    modifier = Modifier.size(AssistantScreenV2Tokens.errorIcon),
                    tint = MemoryDimens.error
                )
                // weight(1f) lets the message take the remaining width and wrap to at most two
                // lines.
                Text(
                    text = message,
                    style = MemoryType.CardBody,
                    color = MemoryDimens.errorText,
                    modifier = Modifier.weight(1f),
                    maxLines = 2
                )
            }
        }
    )
}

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
    // While streaming the button is a stop button and stays enabled regardless of text; otherwise
    // whitespace-only text such as "   " leaves it disabled and drawn in parchment.
    val canSend = isStreaming || value.isNotBlank()
    // background comes before imePadding and navigationBarsPadding, so the cream fill also covers
    // the inset space under the composer.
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
            // Chips are disabled while a response streams, matching the disabled text field.
            items(assistantSuggestions, key = { suggestion -> suggestion.label }) { suggestion ->
                SuggestionChip(suggestion, !isStreaming) { onSuggestionClick(suggestion) }
            }
        }
        // Fixed height; with singleLine text the field scrolls horizontally instead of growing.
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
                    // The placeholder is drawn behind the field in the same Box only when the text
                    // is empty; whitespace hides it although sending stays disabled.
                    if (value.isEmpty()) {
                        Text(
                            text = "숙소, 날짜, 하고 싶은 일을 알려주세요",
                            color = mist,
                            fontSize = FamilyMapType.bodyLarge,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Disabled while streaming, and every edit is cut to MaxInputLength before it
                    // reaches the caller's state.
                    BasicTextField(
                        value = value,
                        onValueChange = { onValueChange(it.take(MaxInputLength)) },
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
                // One circular button serves two roles: while streaming it calls onCancel,
                // otherwise onSend; enabled and colour both follow canSend.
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
                    // Icon and accessibility label switch together with the button's role.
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

@Composable
internal fun SuggestionChip(
    suggestion: AssistantSuggestion,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // A disabled chip ignores taps and shows its label in taupe instead of bark.
    Surface(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(AssistantScreenV2Tokens.suggestionRadius),
        color = paper,
        border = BorderStroke(MemoryStroke.hairline, hairline),
    ) {
        Text(
            text = suggestion.label,
            modifier = Modifier.padding(
                horizontal = AssistantScreenV2Tokens.suggestionHorizontal,
                vertical = AssistantScreenV2Tokens.suggestionVertical,
            ),
            color = if (enabled) bark else taupe,
            fontSize = FamilyMapType.metaLarge,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}

@Composable
private fun AssistantMark(
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // The caller's modifier is applied first, so a clickable passed in covers the whole circle.
    Box(
        modifier = modifier
            .size(AssistantScreenV2Tokens.headerAvatar)
            .background(ink, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = LineIcons.sparkleFilled,
            contentDescription = contentDescription,
            modifier = Modifier.size(AssistantScreenV2Tokens.headerAvatarIcon),
            tint = aiGold,
        )
    }
}

/**
 * Uses the masked title when it is not blank; otherwise builds a title from the masked region (a
 * default when blank), the trip length and a fixed suffix, so a blank title with dates two days
 * apart yields a title containing "2박 3일".
 */
private fun displayDraftTitle(draft: AiItineraryDraftDto): String {
    return displayAssistantText(draft.title).takeIf { it.isNotBlank() }
        ?: "${displayAssistantText(draft.region).ifBlank { "가족 여행" }} ${assistantTripDuration(draft.startDate, draft.endDate)} 추천 일정"
}

private fun assistantTripDuration(startDate: String, endDate: String): String {
    // Dates must be ISO yyyy-MM-dd for LocalDate.parse; if either fails to parse the length is
    // replaced by the fixed word "여행".
    val start = runCatching { LocalDate.parse(startDate) }.getOrNull() ?: return "여행"
    val end = runCatching { LocalDate.parse(endDate) }.getOrNull() ?: return "여행"
    // Nights are never negative: an end before the start, or the same day, gives "0박 1일"; start
    // and end three days apart give "3박 4일".
    val nights = ChronoUnit.DAYS.between(start, end).coerceAtLeast(0)
    val days = nights + 1
    return "${nights}박 ${days}일"
}

/**
 * 45 gives "45분", 120 gives "2시간", and 135 splits into 2 hours and 15 rest minutes, giving "2시간
 * 15분".
 */
private fun formatAssistantDuration(minutes: Int): String {
    if (minutes < MinutesPerHour) return "${minutes}분"
    val hours = minutes / MinutesPerHour
    val rest = minutes % MinutesPerHour
    return if (rest == 0) "${hours}시간" else "${hours}시간 ${rest}분"
}

// Replaces internal ids and numbered placeholder places with a generic saved-place label.
internal fun displayAssistantText(text: String): String {
    // Id tokens are replaced first and placeholders second, so "FMQA-AB12 다음 장소 2" becomes two
    // generic labels around "다음".
    return text
        .replace(internalAssistantIdPattern, "저장된 장소")
        .replace(placeholderPlacePattern, "저장된 장소")
}

// Draws the itinerary draft card with its stop preview and its save and preview-map buttons.
@Composable
internal fun ItineraryDraftCard(
    dto: AiItineraryDraftDto,
    isSaving: Boolean,
    onSave: () -> Unit,
    onPreviewMap: (AiItineraryDraftDto) -> Unit
) {
    // stopCount counts every stop in every day, while previewStops pairs each of the first five
    // stops with its day so a row can fall back to the day label.
    val stopCount = dto.days.sumOf { it.stops.size }
    // Only the first five stops across all days are previewed.
    val previewStops = dto.days.flatMap { day ->
        day.stops.map { stop -> day to stop }
    }.take(MaxPreviewStops)

    // The shadow uses the same rounded shape as the surface so it follows the card's corners.
    Surface(
        shape = RoundedCornerShape(AssistantScreenV2Tokens.bubbleRadius),
        color = paper,
        modifier = Modifier
            .widthIn(max = AssistantScreenV2Tokens.aiMaxWidth)
            .shadow(
                elevation = FamilyMapElevation.card,
                shape = RoundedCornerShape(AssistantScreenV2Tokens.bubbleRadius),
                ambientColor = FamilyMapShadows.card.color,
                spotColor = FamilyMapShadows.card.color
            )
    ) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AssistantScreenV2Tokens.bubbleHorizontal,
                        top = AssistantScreenV2Tokens.aiBubbleVertical,
                        end = AssistantScreenV2Tokens.bubbleHorizontal,
                        bottom = AssistantScreenV2Tokens.itineraryHeaderBottom
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title takes the free width and is cut to one line so the stop count on the
                // right stays visible.
                Text(
                    text = displayDraftTitle(dto),
                    modifier = Modifier.weight(1f),
                    color = ink,
                    fontSize = AssistantScreenV2Tokens.itineraryTitle,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = FamilyMapTracking.cardTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = "${stopCount}곳",
                    color = taupe,
                    fontSize = FamilyMapType.caption
                )
            }

            HorizontalDivider(color = parchment)

            Column(
                modifier = Modifier.padding(
                    horizontal = AssistantScreenV2Tokens.itineraryRowHorizontal,
                    vertical = AssistantScreenV2Tokens.itineraryRowVertical
                ),
                verticalArrangement = Arrangement.spacedBy(
                    AssistantScreenV2Tokens.itineraryRowGap
                )
            ) {
                // Numbers run 1 to 5 across the flattened list and do not restart for each day.
                previewStops.forEachIndexed { index, (day, stop) ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(
                            AssistantScreenV2Tokens.errorGap
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(AssistantScreenV2Tokens.itineraryNumber)
                                .background(parchment, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = (index + 1).toString(),
                                color = bark,
                                fontSize = FamilyMapType.caption,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        Text(
                            text = displayAssistantText(stop.name),
                            modifier = Modifier.weight(1f),
                            color = ink,
                            fontSize = FamilyMapType.body,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        // Falls back to the day number when neither time nor stay length is known.
                        val detail = listOfNotNull(
                            stop.plannedTime?.takeIf { it.isNotBlank() },
                            stop.stayMinutes?.let(::formatAssistantDuration)
                        ).ifEmpty {
                            // position is shown plus one, so a day at position 0 reads "1일차".
                            listOf("${day.position + 1}일차")
                        }.joinToString(" · ")

                        // Detail text is the planned time and/or formatted stay joined with " · ",
                        // such as a time and "1시간 30분", and is masked like the stop name.
                        Text(
                            text = displayAssistantText(detail),
                            color = taupe,
                            fontSize = FamilyMapType.caption,
                            maxLines = 1
                        )
                    }
                }

                // With 8 stops, 5 rows are shown and the footer reports the remaining 3.
                if (stopCount > previewStops.size) {
                    Text(
                        text = "외 ${stopCount - previewStops.size}곳은 저장 후 일정 탭에서 확인할 수 있어요.",
                        color = taupe,
                        fontSize = FamilyMapType.caption,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Row(
                modifier = Modifier.padding(
                    start = AssistantScreenV2Tokens.itineraryActionHorizontal,
                    end = AssistantScreenV2Tokens.itineraryActionHorizontal,
                    bottom = AssistantScreenV2Tokens.itineraryActionBottom
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    AssistantScreenV2Tokens.itineraryActionGap
                ),
                verticalAlignment = Alignment.Top
            ) {
                // Disabled while a save is in progress, with the label switched to a saving text,
                // so repeated taps cannot fire onSave again until isSaving clears.
                Button(
                    onClick = onSave,
                    enabled = !isSaving,
                    colors = ButtonDefaults.buttonColors(containerColor = terracotta),
                    shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                    contentPadding = PaddingValues(horizontal = FamilyMapSpacing.sm),
                    modifier = Modifier
                        .weight(1f)
                        .height(
                            AssistantScreenV2Tokens.itineraryActionHeight
                        )
                ) {
                    Text(
                        text = if (isSaving) {
                            "저장 중"
                        } else {
                            "일정으로 저장"
                        },
                        fontSize = FamilyMapType.metaLarge,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }

                // Remembered per callback and draft, so the preview button always hands over the
                // draft currently shown on the card.
                val previewDraft = remember(onPreviewMap, dto) { { onPreviewMap(dto) } }
                OutlinedButton(
                    onClick = previewDraft,
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = parchment,
                        contentColor = bark
                    ),
                    border = BorderStroke(MemoryStroke.hairline, parchment),
                    shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                    contentPadding = PaddingValues(horizontal = FamilyMapSpacing.sm),
                    modifier = Modifier
                        .weight(1f)
                        .height(
                            AssistantScreenV2Tokens.itineraryActionHeight
                        )
                ) {
                    Text(
                        text = "지도에서 보기",
                        fontSize = FamilyMapType.metaLarge,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
