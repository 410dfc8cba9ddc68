package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import com.zalvatra.familymap.AssistantUiState
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.ui.components.familyMapPaperBackground
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens

@Composable
private fun ChatScreen(
    state: AssistantUiState,
    onBack: () -> Unit,
    onSend: (String, String) -> Unit,
    onStop: () -> Unit,
    onOpenItinerary: () -> Unit,
    onRetry: () -> Unit,
    onSaveItinerary: (AiItineraryDraftDto) -> Unit,
    onNewChat: () -> Unit,
) {
    // Saved across recreation. The follow and auto-scroll flags are plain remember and reset to
    // their defaults.
    var draft by rememberSaveable { mutableStateOf("") }
    val listState = rememberLazyListState()
    val isFollowLatest = remember { mutableStateOf(true) }
    val isAutoScrolling = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val latestMessage = state.messages.lastOrNull()
    // Streaming and a status message share one status row, so this is at most 1.
    val statusItemCount = if (state.isStreaming || state.streamStatus != null) 1 else 0
    // Index of the bottom anchor: one slot for every list item rendered before it.
    val bottomAnchorIndex = state.messages.size +
        statusItemCount +
        (if (state.itineraryDraft != null) 1 else 0) +
        (if (state.savedItineraryId != null) 1 else 0) +
        (if (state.errorMessage != null) 1 else 0) +
        (if (state.sources.isNotEmpty()) 1 else 0) +
        (if (state.messages.isEmpty()) 1 else 0)

    // Following stays on while a programmatic scroll runs, so that scroll never turns it off.
    // Otherwise it is on only when the list cannot scroll further down, so a user scrolling up
    // stops auto-follow.
    LaunchedEffect(listState) {
        snapshotFlow {
            listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
        }.collect {
            isFollowLatest.value = isAutoScrolling.value ||
                !listState.canScrollForward
        }
    }

    // Keying on the last message's content re-runs this on every streamed chunk, not only when a
    // new message arrives.
    LaunchedEffect(
        latestMessage?.id,
        latestMessage?.content,
        state.streamStatus,
        state.itineraryDraft,
        state.savedItineraryId,
        state.errorMessage,
        state.sources,
    ) {
        if (!isFollowLatest.value) return@LaunchedEffect

        isAutoScrolling.value = true
        try {
            // This index must match the item order below. For example, 3 messages with streaming
            // and an error give 3 + 1 + 1 = 5, the anchor's slot. Adding a list item without
            // counting it in bottomAnchorIndex scrolls to the wrong row.
            listState.scrollToItem(bottomAnchorIndex)
        } finally {
            // Runs even when a newer key change cancels the scroll. Following is forced back on,
            // so the next update still scrolls.
            isAutoScrolling.value = false
            isFollowLatest.value = true
        }
    }

    // The lambda reads draft through its state delegate when called, so it sees the current text
    // even though it is remembered.
    val sendCurrentDraft = remember(onSend, focusManager) {
        {
            // Blank or whitespace-only input sends nothing and leaves the draft and focus
            // unchanged.
            val request = draft.trim()
            if (request.isNotEmpty()) {
                onSend(request, "auto")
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
                title = state.selectedItineraryTitle,
                onBack = onBack,
                onReset = onNewChat,
            )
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
                    item { emptyChatHint() }
                }
                items(state.messages, key = { message -> message.id }) { message ->
                    ChatMessageItem(
                        message = message,
                    )
                }
                if (statusItemCount != 0) {
                    item { StatusItem(state) }
                }
                state.itineraryDraft?.let { draft ->
                    item {
                        ItineraryDraftCard(
                            draft = draft,
                            state = state,
                            onOpenItinerary = onOpenItinerary,
                            onSaveItinerary = { onSaveItinerary(draft) },
                        )
                    }
                }
                if (state.savedItineraryId != null) {
                    item { savedItineraryNotice() }
                }
                if (state.errorMessage != null) {
                    item { ErrorItem(state, onRetry) }
                }
                if (state.sources.isNotEmpty()) {
                    item { SourcesItem(state) }
                }
                item(key = "assistant-bottom-anchor") { bottomAnchor() }
            }
            val onPromptChange = remember { { value: String -> draft = value } }
            val onSuggestion = remember(onSend, focusManager) {
                { suggestion: AssistantSuggestion ->
                    when (suggestion) {
                        // Scenic sends at once but keeps focus. Shopping only fills the draft and
                        // does not send. Every other suggestion sends and clears focus.
                        AssistantSuggestion.Scenic ->
                            onSend(suggestion.promptText, "car")

                        AssistantSuggestion.Shopping ->
                            draft = suggestion.promptText

                        else -> {
                            onSend(suggestion.promptText, if (suggestion == AssistantSuggestion.Quick) "auto" else "car")
                            focusManager.clearFocus()
                        }
                    }
                }
            }
            ChatComposer(
                value = draft,
                onValueChange = onPromptChange,
                isStreaming = state.isStreaming,
                onSend = sendCurrentDraft,
                onStop = onStop,
                onSuggestion = onSuggestion,
            )
        }
    }
}
