package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.AssistantUiState
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.taupe

internal class AiAssistantScreenChatSources(private val state: AssistantUiState) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Each source shows label, else title, else type, after displayAssistantText. Blank
        // results are dropped, and the rest are joined with " · " and capped at two lines.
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
