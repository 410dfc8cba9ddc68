package com.zalvatra.familymap.ui.assistant

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.AssistantUiState
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto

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
    // System back goes to the same onBack callback that ChatScreen receives.
    BackHandler(onBack = onBack)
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

private const val TypingDotCount = 3

private const val MaxInputLength = 2_000

private const val TypingDurationMillis = 520

private const val TypingDelayMillis = 130

private const val TypingMinimumAlpha = 0.28f

private const val TypingMaximumAlpha = 1f

private const val MinutesPerHour = 60

private const val MaxPreviewStops = 5

/**
 * Case-insensitive, so "fmqa-x1" matches as well as "FMQA-X1".
 */
private val internalAssistantIdPattern =
    Regex("""\bFMQA-[A-Z0-9_-]+\b""", RegexOption.IGNORE_CASE)

/**
 * Matches "장소" plus whitespace and digits as a standalone token: "장소 3" matches, but "장소3" and
 * "큰장소 3" do not, since the lookarounds reject adjacent Hangul, Latin letters or digits.
 */
private val placeholderPlacePattern =
    Regex("""(?<![가-힣A-Za-z0-9])장소\s+\d+(?![가-힣A-Za-z0-9])""")

private val assistantSuggestions = listOf(
    AssistantSuggestion(
        title = "아이와 가기 좋은 곳",
        prompt = "아이와 함께 가기 좋은 장소를 추천해 줘",
        mode = "chat",
    ),
    AssistantSuggestion(
        title = "비 오는 날 코스",
        prompt = "비 오는 날에도 편하게 다닐 수 있는 가족 여행 코스를 짜줘",
        mode = "itinerary",
    ),
    AssistantSuggestion(
        title = "지난 여행처럼",
        prompt = "우리 가족이 좋아했던 지난 여행과 비슷한 일정을 추천해 줘",
        mode = "itinerary",
    ),
)
