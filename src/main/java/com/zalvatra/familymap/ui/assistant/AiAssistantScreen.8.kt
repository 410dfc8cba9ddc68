package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.aiGold
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.hairline
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.taupe
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Case-insensitive, so lower-case ids are hidden too.
 */
private val internalAssistantIdPattern = Regex("""\bFMQA-[A-Z0-9_-]+\b""", RegexOption.IGNORE_CASE)
/**
 * The lookarounds stop a match inside a longer word or number. "장소 3" is replaced, but "주차장소 3" is
 * not.
 */
private val placeholderPlacePattern = Regex("""(?<![가-힣A-Za-z0-9])장소\s+\d+(?![가-힣A-Za-z0-9])""")

@Composable
internal fun SuggestionChip(
    suggestion: AssistantSuggestion,
    enabled: Boolean,
    onClick: () -> Unit,
) {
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

private fun displayDraftTitle(draft: AiItineraryDraftDto): String {
    // Only a blank title falls back to region plus duration. A blank region becomes "가족 여행".
    return displayAssistantText(draft.title).takeIf { it.isNotBlank() }
        ?: "${displayAssistantText(draft.region).ifBlank { "가족 여행" }} ${assistantTripDuration(draft.startDate, draft.endDate)} 추천 일정"
}

private fun assistantTripDuration(startDate: String, endDate: String): String {
    // Dates must parse as ISO yyyy-MM-dd. Either unparseable date makes the whole duration the
    // generic "여행".
    val start = runCatching { LocalDate.parse(startDate) }.getOrNull() ?: return "여행"
    val end = runCatching { LocalDate.parse(endDate) }.getOrNull() ?: return "여행"
    // An end date before the start is clamped to zero nights, so it reads "0박 1일". For example,
    // the 1st to the 3rd gives 2 nights and 3 days.
    val nights = ChronoUnit.DAYS.between(start, end).coerceAtLeast(0)
    val days = nights + 1
    return "${nights}박 ${days}일"
}

private fun formatAssistantDuration(minutes: Int): String {
    // Anything under 60, including negatives, is shown as plain minutes. For example, 125 gives
    // "2시간 5분" and 120 gives "2시간".
    if (minutes < 60) return "${minutes}분"
    val hours = minutes / 60
    val rest = minutes % 60
    return if (rest == 0) "${hours}시간" else "${hours}시간 ${rest}분"
}

// Replaces internal ids and numbered placeholder places with a generic saved-place label.
internal fun displayAssistantText(text: String): String {
    return text
        .replace(internalAssistantIdPattern, "저장된 장소")
        .replace(placeholderPlacePattern, "저장된 장소")
}
